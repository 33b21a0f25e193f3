/*
 * Stand-in for HMS's Iap: gives the in-app purchase client, and holds the test hooks of the
 * stand-in store (see IapClient): nothing is bought unless a test calls setTestPurchase.
 */
package com.huawei.hms.iap;

import android.app.Activity;

import java.security.PrivateKey;

public final class Iap {
    private Iap() {
    }

    public static IapClient getIapClient(Activity activity) {
        return new IapClient(activity);
    }

    /** Test hook: the next purchase of productId ends bought with this order id, its data signed with storeKey. */
    public static void setTestPurchase(String productId, String orderId, PrivateKey storeKey) {
        IapClient.approve(productId, orderId, storeKey);
    }

    /** Test hook: forget allowed and owned purchases. */
    public static void clearTestPurchases() {
        IapClient.clear();
    }
}
