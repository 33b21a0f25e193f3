/*
 * Carries a game's order as eight nullable strings with chained setters, and implements Parcelable
 * so it can travel in an Intent. writeToParcel writes the fields in one fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.misaza.global;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The game's order for SDKManager.startPay. It travels to HgActivity in the intent.
 */
public class OrderInfo implements Parcelable {
    private String goodsId;
    private String customMsg;
    private String cpOrder;
    private String roleId;
    private String serverId;
    private String roleName;
    private String serverName;
    private String callbackUrl;

    public OrderInfo() {
    }

    /**
     * Reads must keep the order of writeToParcel; swapping two lines here would, for example, put
     * the roleId into serverId, and no error would be raised.
     */
    protected OrderInfo(Parcel in) {
        goodsId = in.readString();
        customMsg = in.readString();
        cpOrder = in.readString();
        roleId = in.readString();
        serverId = in.readString();
        roleName = in.readString();
        serverName = in.readString();
        callbackUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field is written as a string, nulls included, so a null set on the sending side
        // comes back null on the receiving side.
        dest.writeString(goodsId);
        dest.writeString(customMsg);
        dest.writeString(cpOrder);
        dest.writeString(roleId);
        dest.writeString(serverId);
        dest.writeString(roleName);
        dest.writeString(serverName);
        dest.writeString(callbackUrl);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the order carries no file descriptors.
        return 0;
    }

    /**
     * Android looks up this public static CREATOR field to rebuild an OrderInfo from a Parcel;
     * without it, reading the intent extra fails.
     */
    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel in) {
            return new OrderInfo(in);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };

    public String getGoodsId() {
        return goodsId;
    }

    /**
     * Setters return this, so a whole order can be built in one chained expression before it is
     * passed on.
     */
    public OrderInfo setGoodsId(String goodsId) {
        this.goodsId = goodsId;
        return this;
    }

    public String getCustomMsg() {
        return customMsg;
    }

    public OrderInfo setCustomMsg(String customMsg) {
        this.customMsg = customMsg;
        return this;
    }

    public String getCpOrder() {
        return cpOrder;
    }

    public OrderInfo setCpOrder(String cpOrder) {
        this.cpOrder = cpOrder;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public OrderInfo setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public OrderInfo setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public OrderInfo setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public OrderInfo setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public OrderInfo setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
        return this;
    }
}
