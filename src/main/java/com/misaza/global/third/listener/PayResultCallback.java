package com.misaza.global.third.listener;

import com.misaza.global.third.ThirdType;
import com.misaza.global.third.data.PayDetails;

/**
 * Pay outcomes per ThirdType. Details come only with success, and error carries a message.
 */
public interface PayResultCallback {

    public void onPaySuccess(ThirdType result, PayDetails details);

    public void onPayCancel(ThirdType result);

    public void onPayError(ThirdType result, String err);

}
