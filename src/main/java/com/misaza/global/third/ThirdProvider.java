/*
 * Defines the contract every third-party integration offers the host. login and pay report
 * asynchronously through their callback objects. The hosting Activity must forward onNewIntent and
 * onActivityResult so that providers which launch external screens receive their results.
 */
package com.misaza.global.third;

import android.content.Intent;

import com.misaza.global.model.PayRequestResponse;
import com.misaza.global.third.listener.PayOrderCallback;
import com.misaza.global.third.listener.PayResultCallback;

public interface ThirdProvider {

    /**
     * App 透传消息
     *
     * @param intent
     */
    public void onNewIntent(Intent intent);

    /**
     * 三方SDK 支付
     *  @param orderResponse 订单信息
     * @param callback
     */
    void pay(PayRequestResponse orderResponse, PayResultCallback callback);

    /**
     * 三方SDK 登录
     *
     */
     void login(PayOrderCallback callback);

    /**
     * APP返回结果
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data);
}
