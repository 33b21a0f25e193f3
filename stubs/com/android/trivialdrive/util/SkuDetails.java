/*
 * Stand-in for the TrivialDrive sample's SkuDetails: an in-app product the store lists.
 */
package com.android.trivialdrive.util;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "SkuDetails:{\"productId\":\"" + sku + "\",\"type\":\"inapp\"}";
    }
}
