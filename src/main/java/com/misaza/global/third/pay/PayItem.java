/*
 * Describes one payment option parsed from JSON: the pay method id, the prop, goods, price and
 * currency, and a Wi-Fi flag. The PayChannel is resolved from payId. toJson writes the same keys
 * that fromJson reads, but neither channel nor label is written. isValidFor passes the item to
 * PayUtils.checkPayable.
 */
package com.misaza.global.third.pay;

import com.misaza.global.marker.Marker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方支付
 */
public class PayItem implements Marker {

    public int payId;       //支付方式的id
    public int propId;      //道具id
    public String propName; //道具名
    public String goodsId;  //商品id
    public Double price;    //道具价格
    public String currency; //道具货币
    public boolean showOnWifi;  //是否WiFi时显示
    public String label;
    protected PayChannel channel;

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("payId", payId);
        obj.put("propId", propId);
        obj.put("propName", propName);
        obj.put("goodsId", goodsId);
        obj.put("price", price);
        obj.put("currency", currency);
        obj.put("showOnWifi", showOnWifi);
        return obj;
    }

    public void fromJson(JSONObject object) {
        if (object == null) {
            return;
        }
        // A missing payId becomes -1, which fromCode maps to the invalid __MAX__, and checkPayable
        // then rejects the item.
        this.payId = object.optInt("payId", -1);
        this.channel = PayChannel.fromCode(this.payId);
        this.propId = object.optInt("propId", 0);
        this.propName = object.optString("propName", null);
        this.goodsId = object.optString("goodsId", null);
        // Double.MIN_VALUE marks an absent price, so a missing or non-numeric price ends up null,
        // and so would a real price equal to that value.
        this.price = object.optDouble("price", Double.MIN_VALUE);
        if (this.price == Double.MIN_VALUE) {
            this.price = null;
        }
        this.currency = object.optString("currency", null);
        // Only the integer 1 gives true; any other value, or a missing key, gives false.
        this.showOnWifi = object.optInt("showOnWifi", 0) == 1;
        // channel is never null here, because fromCode falls back to __MAX__. An existing label
        // is kept.
        if (label == null && channel.isValid()) {
            label = channel.getLabel();
        }
    }

    public boolean isValidFor(int netstat) {
        return PayUtils.checkPayable(netstat, this);
    }

    public PayItem getSelf() {
        return this;
    }

    public String getName() {
        return "paylist";
    }

    public PayChannel getChannel() {
        return channel;
    }

    @Override
    public String toString() {
        // If serialising fails, this falls back to the bare name.
        try {
            return getName() + ":\n" + toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            //ignore
        }
        return getName();
    }
}
