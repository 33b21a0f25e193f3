/*
 * Holds the reply to placing an order. After the shared code and msg, it reads the goods id,
 * amount, order number, product name, currency, order URL and callback URLs from the same JSON
 * object. Getters expose only the order number, the order URL and the two callback URLs.
 */
package com.misaza.global.model;

import com.misaza.global.marker.Marker;

import org.json.JSONObject;

public class OrderResponse extends ApiResponse implements Marker {
    private String goodsId;
    private double amount;
    private String orderNum;
    private String productName;
    private String currency;
    private String orderUrl;
    private String callbackUrl;
    private String failedCallbackUrl;

    /**
     * The JSON key name differs from the field name: orderNum comes from "hgOrderNum".
     */
    @Override
    public void fillFromJson(JSONObject j) {
        super.fillFromJson(j);
        goodsId = j.optString("goodsId", "");
        amount = j.optDouble("amount", 0);
        // Missing keys become "" for these strings, and amount falls back to 0.
        orderNum = j.optString("hgOrderNum", "");
        productName = j.optString("goodsName", "");
        currency = j.optString("currency", "");
        orderUrl = j.optString("orderUrl", "");
        // Unlike the other strings, both callback URLs default to null when absent, so callers
        // must check for null rather than for an empty string.
        callbackUrl = j.optString("callbackUrl", null);
        failedCallbackUrl = j.optString("failedCallbackUrl", null);

    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getFailedCallbackUrl() {
        return failedCallbackUrl;
    }

    public String getHgOrderNum() {
        return orderNum;
    }

    public String getOrderUrl() {
        return orderUrl;
    }
}
