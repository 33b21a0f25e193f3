/*
 * Parses a pay request reply on top of the shared code and msg, keeping the goods id, amount,
 * order number and the "_p_" payload. extraParam is never read from JSON; the caller sets it
 * through the chained setter after parsing.
 */
package com.misaza.global.model;

import com.misaza.global.marker.Marker;

import org.json.JSONObject;

public class PayRequestResponse extends ApiResponse implements Marker {
    private String goodsId;
    private double amount;
    private String orderNum;
    private String payload;

    private String extraParam;

    @Override
    public void fillFromJson(JSONObject j) {
        super.fillFromJson(j);
        goodsId = j.optString("goodsId", "");
        // amount falls back to 0 when "amount" is missing or not numeric, and the strings fall
        // back to "".
        amount = j.optDouble("amount", 0);
        orderNum = j.optString("hgOrderNum", "");
        String productName = j.optString("goodsName", "");
        String productDesc = j.optString("goodsDesc", "");
        payload = j.optString("_p_", "");
    }

    /**
     * Returns this so the call can be chained directly after fillFromJson.
     */
    public PayRequestResponse setExtraParam(String extraParam) {
        this.extraParam = extraParam;
        return this;
    }

    public double getAmount() {
        return amount;
    }

    public String getExtraParam() {
        return extraParam;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getHgOrderNum() {
        return orderNum;
    }

    public String getPayload() {
        return payload;
    }
}
