/*
 * Base for third-party providers: it keeps the Activity passed in and gives no-op result,
 * new-intent and pay hooks, so a subclass overrides only what it uses and must supply configure.
 */
package com.misaza.global.third;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.misaza.global.model.PayRequestResponse;
import com.misaza.global.third.listener.PayMarker;
import com.misaza.global.third.listener.PayResultCallback;

import java.util.Map;

public abstract class BaseThird implements PayMarker, ThirdProvider {
    protected Activity activity;

    public BaseThird(Activity context) {
        activity = context;
        new Handler(context.getMainLooper());
    }

    protected Activity getActivity() {
        return activity;
    }

    /**
     * Receives the provider's settings map; package-private, so only classes in this package can
     * call it.
     */
    abstract void configure(Map<String, Object> params);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //do nothing
    }

    @Override
    public void onNewIntent(Intent intent) {
        //do nothing
    }

    /**
     * This pay call ignores its arguments unless a subclass overrides it.
     */
    @Override
    public void pay(PayRequestResponse response, PayResultCallback callback) {
        //do nothing
    }
}
