/*
 * Receives the outcome of a payment for a ThirdType; only a success carries PayDetails.
 */
package com.misaza.global.third.listener;

import com.misaza.global.third.ThirdType;
import com.misaza.global.third.data.PayDetails;

public interface PayResultCallback {

    public void onPaySuccess(ThirdType type, PayDetails details);

    public void onPayCancel(ThirdType type);

    public void onPayError(ThirdType type, String err);

}
