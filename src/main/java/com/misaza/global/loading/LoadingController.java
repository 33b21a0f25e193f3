/*
 * Keeps at most one controller per activity in a static weak map, created lazily by with(). Each
 * controller lazily creates one LoadingDialog and shows or hides it, and close() drops the map
 * entry so the next with() starts fresh. Two static helpers turn an order and its payment into a
 * JSON record and into the key that record is saved under.
 */
package com.misaza.global.loading;

import android.app.Activity;

import com.misaza.global.OrderInfo;
import com.misaza.global.third.data.PayDetails;
import com.misaza.global.ui.dialog.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The loading indicator of each activity, and the locally saved record of a paid order.
 */
public class LoadingController {

    private static final Map<Activity, LoadingController> controllers = new WeakHashMap<>();

    private final Activity activity;

    private LoadingDialog loadingDialog;

    private LoadingController(Activity activity) {
        this.activity = activity;
    }

    public static LoadingController with(Activity activity) {
        LoadingController controller = controllers.get(activity);
        if (controller == null) {
            controller = new LoadingController(activity);
            controllers.put(activity, controller);
        }
        return controller;
    }

    public void show() {
        // A reply that arrives after the activity has begun finishing never puts a dialog on it.
        if (activity.isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        // Repeated show calls reuse the one dialog and do nothing while it is already up.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismiss() {
        // A dismiss before any show, or while the dialog is hidden, does nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Dismisses the indicator and forgets it; the next with() makes a new one.
     */
    public void close() {
        dismiss();
        // After removal, with() no longer returns this controller, and its dialog object is
        // dropped with it.
        controllers.remove(activity);
    }

    /**
     * The order and its payment as JSON; the payment under the names the notify endpoint takes.
     */
    public static String buildRecordJson(OrderInfo orderInfo, PayDetails payDetails) {
        JSONObject record = new JSONObject();
        try {
            record.put("goodsId", orderInfo.getGoodsId());
            record.put("customMsg", orderInfo.getCustomMsg());
            record.put("cpOrder", orderInfo.getCpOrder());
            record.put("roleId", orderInfo.getRoleId());
            record.put("serverId", orderInfo.getServerId());
            record.put("roleName", orderInfo.getRoleName());
            record.put("serverName", orderInfo.getServerName());
            record.put("callbackUrl", orderInfo.getCallbackUrl());
            record.put("status", payDetails.getCode());
            record.put("signature", payDetails.getOrderId());
            record.put("data", payDetails.getGoodsName());
            record.put("amount", payDetails.getAmount());
            record.put("hgOrderNum", payDetails.getCurrency());
            record.put("orderId", payDetails.getDescription());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return record.toString();
    }

    /**
     * The preference key the record of an order number is saved under.
     */
    public static String buildRecordKey(String orderNum) {
        // For example, order number 123 gives the key hg.order.123, and a null number gives
        // hg.order.null.
        return "hg.order." + orderNum;
    }
}
