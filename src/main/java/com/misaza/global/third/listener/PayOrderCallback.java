package com.misaza.global.third.listener;

import com.misaza.global.third.ThirdType;
import com.misaza.global.third.data.PayExtras;

/**
 * Login outcomes per ThirdType. Extras come only with success.
 */
public interface PayOrderCallback {

    public void onLoginCancel(ThirdType type);

    public void onLoginSuccess(ThirdType type, PayExtras extras);

    public void onLoginError(ThirdType type, String err);

}
