package com.misaza.global.third.listener;

import com.misaza.global.third.ThirdType;
import com.misaza.global.third.data.PayExtras;

/**
 * Order outcomes per ThirdType. Extras come only with the prepared case.
 */
public interface PayOrderCallback {

    public void onOrderRequest(ThirdType result);

    public void onOrderPrepared(ThirdType result, PayExtras extras);

    public void onOrderError(ThirdType result, String err);

}
