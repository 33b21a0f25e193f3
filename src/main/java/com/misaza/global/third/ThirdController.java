/*
 * Routes payment and login requests and Activity callbacks to third-party providers. The static
 * methods keep one controller per Activity in a shared map: pay and login create it on first use,
 * while the lifecycle and result methods forward only when one already exists. Each controller
 * caches providers by ThirdType and remembers the one used last, so onActivityResult and
 * onNewIntent reach only that provider; a pay or login must therefore come before the host's
 * result is forwarded.
 */
package com.misaza.global.third;

import android.app.Activity;
import android.content.Intent;

import com.misaza.global.model.PayRequestResponse;
import com.misaza.global.session.SdkSession;
import com.misaza.global.third.listener.PayActivityListener;
import com.misaza.global.third.listener.PayOrderCallback;
import com.misaza.global.third.listener.PayResultCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方控制器
 */
public class ThirdController implements PayActivityListener {
    /**
     * Keeps one controller per Activity instance, looked up by the static entry points below and
     * dropped by onDestroy.
     */
    private final static Map<Activity, PayActivityListener> controllers = new HashMap<>();

    private Activity activity;

    public ThirdController(Activity activity) {
        this.activity = activity;
    }

    public static void onDestroy(Activity activity) {
        if (activity == null) {
            return;
        }

        // Removing the entry releases the controller; after this, lifecycle calls for the same
        // Activity are ignored until a new pay or login creates a fresh controller.
        PayActivityListener controller = controllers.remove(activity);
        if (controller != null) {
            controller.onDestroy();
        }
    }

    public static void onStart(Activity activity) {
        if (activity == null) {
            return;
        }

        PayActivityListener controller = controllers.get(activity);
        if (controller != null) {
            controller.onStart();
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activity == null) {
            return;
        }

        PayActivityListener controller = controllers.get(activity);
        if (controller != null) {
            controller.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        if (activity == null) {
            return;
        }

        PayActivityListener controller = controllers.get(activity);
        if (controller != null) {
            controller.onNewIntent(intent);
        }
    }

    /**
     * With no Activity the request fails at once through onPayError with a null message, and no
     * controller is created.
     */
    public static void pay(Activity activity, ThirdType type, PayRequestResponse response, PayResultCallback callback) {
        if (activity == null) {
            if (callback != null) {
                callback.onPayError(type, null);
            }
            return;
        }

        // The controller created here stays in the map, so a later static onActivityResult for the
        // same Activity finds it and its selected provider.
        PayActivityListener controller = controllers.get(activity);
        if (controller == null) {
            controller = new ThirdController(activity);
            controllers.put(activity, controller);
        }

        controller.startPay(type, response, callback);
    }

    public static void login(Activity activity, ThirdType type, PayOrderCallback callback) {
        if (activity == null) {
            if (callback != null) {
                callback.onLoginError(type, null);
            }
            return;
        }

        PayActivityListener controller = controllers.get(activity);
        if (controller == null) {
            controller = new ThirdController(activity);
            controllers.put(activity, controller);
        }
        controller.startLogin(type, callback);
    }

    public static void onStop(Activity activity) {
        if (activity == null) {
            return;
        }

        // Unlike the static onDestroy, this calls the controller's onDestroy but keeps the map
        // entry, so the same controller and its cached providers are reused afterwards.
        PayActivityListener controller = controllers.get(activity);
        if (controller != null) {
            controller.onDestroy();
        }
    }

    /**
     * Providers already built for this Activity, keyed by type; a type whose factory returned null
     * is stored with a null value.
     */
    private final Map<ThirdType, ThirdProvider> thirdMap = new HashMap<>();

    /**
     * Provider of the latest startPay or startLogin, possibly null; result and new-intent events
     * go only to it.
     */
    private ThirdProvider current = null;


    @Override
    public void onStart() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (current != null) {
            current.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (current != null) {
            current.onNewIntent(intent);
        }
    }

    @Override
    public void startPay(ThirdType type, PayRequestResponse response, PayResultCallback callback) {
        // containsKey, not a null check, separates a type tried before from a new one: for a type
        // whose factory gave null, the second call finds the stored null and reports onPayError
        // without asking the factory again.
        if (thirdMap.containsKey(type)) {
            current = thirdMap.get(type);
            if (current == null) {
                // Callback is used without a null check here, unlike in the static pay entry
                // point.
                callback.onPayError(type, null);
            } else {
                current.pay(response, callback);
            }
        } else {
            // The factory receives the Activity and the third-party config from the session
            // singleton.
            current = ThirdFactory.createThird(activity, type, SdkSession.getInstance().getThirdConfig());
            if (current == null) {
                callback.onPayError(type,null);
            } else {
                current.pay(response, callback);
            }
            // Stored after the payment has started, even when the factory returned null.
            thirdMap.put(type, current);
        }


    }

    @Override
    public void startLogin(ThirdType type, PayOrderCallback callback) {
        // Same caching as startPay: a stored null for the type leads to onLoginError, otherwise
        // the cached provider's login runs.
        if (thirdMap.containsKey(type)) {
            current = thirdMap.get(type);
            if (current == null) {
                callback.onLoginError(type, null);
            } else {
                current.login(callback);
            }
        } else {
            current = ThirdFactory.createThird(activity, type, SdkSession.getInstance().getThirdConfig());
            if (current == null) {
                callback.onLoginError(type, null);
            } else {
                current.login(callback);
            }
            thirdMap.put(type, current);
        }
    }

    @Override
    public void onDestroy() {

    }


}
