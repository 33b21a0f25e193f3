/*
 * Chainable holder for the details of a finished payment, the object
 * PayResultCallback.onPaySuccess receives for a ThirdType. Each setter stores one field and
 * returns this, so a caller can build the whole value in one expression, such as new
 * PayDetails().setAmount(4.99).setCurrency("USD").setOrderId(id), and read it back through the
 * matching getters.
 */
package com.misaza.global.third.data;

import java.util.HashMap;
import java.util.Map;

public class PayDetails {
    /**
     * Stays 0 until setCode is called.
     */
    private int code;
    private double amount;

    /** 商品 */
    private String goodsName;

    /** 描述 */
    private String description;

    /** 货币 */
    private String currency;

    /** 订单 */
    private String orderId;

    private Map<String, Object> extras = new HashMap<>();

    public double getAmount() {
        return amount;
    }

    public PayDetails setAmount(double amount) {
        this.amount = amount;
        return this;
    }

    public PayDetails setCode(int code) {
        this.code = code;
        return this;
    }

    public PayDetails setGoodsName(String goodsName) {
        this.goodsName = goodsName;
        return this;
    }

    public PayDetails setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public PayDetails setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getCurrency() {
        return currency;
    }

    public PayDetails setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getCode() {
        return code;
    }
}
