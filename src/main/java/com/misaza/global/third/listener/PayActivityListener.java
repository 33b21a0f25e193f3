package com.misaza.global.third.listener;

import android.content.Intent;

import com.misaza.global.model.PayRequestResponse;
import com.misaza.global.third.ThirdType;

/**
 * Receives the host activity's lifecycle calls and starts payment or login for a ThirdType.
 */
public interface PayActivityListener {

    public void onStart();

    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public void onNewIntent(Intent intent);

    public void startPay(ThirdType type, PayRequestResponse payResponse, PayResultCallback listener);

    public void startLogin(ThirdType type, PayOrderCallback listener);

    public void onDestroy();
}
