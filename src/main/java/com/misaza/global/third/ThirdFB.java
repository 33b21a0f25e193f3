/*
 * Facebook login provider. configure must run first: it stores the app id, initializes the
 * Facebook SDK and creates the CallbackManager. login registers a callback for this attempt and
 * opens the login dialog; the dialog's result comes back only when the host forwards
 * onActivityResult here, and the CallbackManager then calls onSuccess, onCancel or onError, which
 * report to the PayOrderCallback.
 */
package com.misaza.global.third;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.misaza.global.third.data.PayExtras;
import com.misaza.global.third.listener.PayOrderCallback;
import com.misaza.global.util.AppLogger;

import java.util.Arrays;
import java.util.Map;

/**
 * FB登录
 */
public class ThirdFB extends BaseThird {
    private static final String TAG = "com.misaza.global.third.ThirdFB";

    private String appId;

    private CallbackManager callbackManager;

    public ThirdFB(Activity context) {
        super(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null until configure has initialized the SDK, so results arriving before that are
        // dropped.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void login(final PayOrderCallback callback) {
        // Checking appId also covers callbackManager, because configure creates the manager only
        // after finding a non-empty id.
        if (TextUtils.isEmpty(appId)) {
            if (callback != null) {
                callback.onLoginError(ThirdType.FB, "Not set Facebook ApplicationId");
            }
            return;
        }

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Only the access token string is handed on, wrapped in PayExtras tagged as FB.
                String token = loginResult.getAccessToken().getToken();
                //通知登录成功
                if (callback != null) {
                    AppLogger.info(TAG, "onSuccess");
                    final PayExtras extras = new PayExtras(getType());
                    extras.setToken(token);

                    callback.onLoginSuccess(getType(), extras);
                }

                // Logging out after the token is passed on means the next login starts without a
                // cached session; onError does the same, while onCancel does not.
                LoginManager.getInstance().logOut();
            }

            @Override
            public void onCancel() {
                AppLogger.info(TAG, "onCancel");
                if (callback != null) {
                    // Cancellation is reported through onLoginCancel, not as an error.
                    callback.onLoginCancel(ThirdType.FB);
                }
            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
                AppLogger.info(TAG, "onError, e=" + error.getMessage());
                if (callback != null) {
                    callback.onLoginError(ThirdType.FB, error.getMessage());
                }
                LoginManager.getInstance().logOut();
            }
        });

        // A valid token left from an earlier session is logged out first, so the login dialog
        // below always runs and reports through the callback.
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && !token.isExpired()) {
            AppLogger.info(TAG, "Already logined logout!");
            LoginManager.getInstance().logOut();
        }
        // Requests the public_profile and email read permissions; the outcome arrives later
        // through onActivityResult, not as a return value.
        LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "email"));
    }

    @Override
    void configure(Map<String, Object> params) {
        if (params == null) {
            return;
        }

        // The cast throws ClassCastException if FB_APP_ID holds a non-String value; a missing or
        // empty value leaves the SDK uninitialized, and login then reports the missing id.
        appId = (String) params.get("FB_APP_ID");
        if (TextUtils.isEmpty(appId)) {
            AppLogger.warn("未配置[FB_APP_ID]");
            return;
        }

        FacebookSdk.setApplicationId(appId);
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        // Clearing the current token right after initialization means no earlier session is
        // treated as logged in.
        AccessToken.setCurrentAccessToken(null);
    }

    public ThirdType getType() {
        return ThirdType.FB;
    }
}
