/*
 * Stand-in for HMS's InAppPurchaseData: reads a purchase data JSON.
 */
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the token and state are read; HMS's class exposes more fields.
 */
public class InAppPurchaseData {
    private final String purchaseToken;
    private final int purchaseState;

    public InAppPurchaseData(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        purchaseToken = o.getString("purchaseToken");
        purchaseState = o.getInt("purchaseState");
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
