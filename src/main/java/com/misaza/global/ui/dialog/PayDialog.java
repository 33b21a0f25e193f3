/*
 * Runs one in-game purchase as a full-screen dialog with no layout of its own. Showing it places
 * an order with the server, passes the server's answer to the Google payment flow through
 * ThirdController, and then reports the finished payment back to the server. The dialog is both
 * the PayResultCallback for that flow and the cancel listener for its progress indicator, so every
 * outcome ends in SdkSession.noticePayResult and, in most branches, onBackPressed. An OrderInfo
 * must be stored under the "data" parameter before the dialog is shown, because placeOrder and
 * onPaySuccess both read it.
 */
package com.misaza.global.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.WindowManager;

import com.misaza.global.OrderInfo;
import com.misaza.global.config.Endpoints;
import com.misaza.global.http.ModelCallback;
import com.misaza.global.model.ApiResponse;
import com.misaza.global.model.PayRequestResponse;
import com.misaza.global.loading.LoadingController;
import com.misaza.global.session.SdkSession;
import com.misaza.global.third.ThirdController;
import com.misaza.global.third.ThirdType;
import com.misaza.global.third.data.PayDetails;
import com.misaza.global.third.listener.PayResultCallback;
import com.misaza.global.ui.dialog.manger.BaseDialog;
import com.misaza.global.ui.dialog.manger.DialogManager;
import com.misaza.global.util.AppLogger;
import com.misaza.global.util.DesCipher;
import com.misaza.global.util.HttpClient;
import com.misaza.global.util.Prefs;

import java.util.HashMap;

public class PayDialog extends BaseDialog implements PayResultCallback, DialogInterface.OnCancelListener {

    public PayDialog(Activity activity) {
        super(activity);
    }

    /**
     * 保存订单信息
     */
    private void saveOrder(OrderInfo orderInfo, PayDetails payDetails) {
        // getCurrency() is used as the server order number: the same value is sent as hgOrderNum
        // to NOTIFY_ORDER and later passed to Prefs.clearOrder.
        AppLogger.info("record orderNum:" + payDetails.getCurrency());
        String recordJson = LoadingController.buildRecordJson(orderInfo, payDetails);
        AppLogger.info("record json:" + recordJson);
        //保存订单信息
        String encryptedRecord = DesCipher.encrypt(recordJson, "f.b.fu");
        // The record is keyed by the order number from getCurrency(), so a second payment with the
        // same order number overwrites the first record.
        Prefs.putString(activity, LoadingController.buildRecordKey(payDetails.getCurrency()), encryptedRecord);
    }

    /**
     * 下单
     */
    private void placeOrder() {
        //显示进度条
        showProgress(null, true, this);
        // getParam("data") must return an OrderInfo; if it is missing, the getter calls below
        // throw a NullPointerException before any request is sent.
        OrderInfo orderInfo = (OrderInfo) getParam("data");
        HashMap<String, Object> params = new HashMap<>();
        // Requires a logged-in user in SdkSession; the access token is read fresh for every order.
        params.put("accessToken", SdkSession.getInstance().getLoginUser().getAccessToken());
        params.put("goodsId", orderInfo.getGoodsId());
        params.put("customMsg", orderInfo.getCustomMsg());
        params.put("cpOrder", orderInfo.getCpOrder());
        params.put("roleId", orderInfo.getRoleId());
        params.put("serverId", orderInfo.getServerId());
        params.put("roleName", orderInfo.getRoleName());
        params.put("serverName", orderInfo.getServerName());
        params.put("callbackUrl", orderInfo.getCallbackUrl());
        HttpClient.request(
                activity,
                Endpoints.ApiPath.PAY_ORDER.getUrl(),
                params,
                new ModelCallback<PayRequestResponse>() {
                    @Override
                    public PayRequestResponse newModel() {
                        return new PayRequestResponse();
                    }

                    @Override
                    public void onError(int statusCode, String err) {
                        AppLogger.info("PlaceOrder PayDialog onFailure statusCode="
                                + statusCode + ", err=" + err);
                        // -2 is the code this class reports for every failure: order placement,
                        // server notification and payment errors.
                        SdkSession.getInstance().noticePayResult(-2, err);
                        onBackPressed();
                    }

                    @Override
                    public void onSuccess(PayRequestResponse result, boolean fromCache) {
                        AppLogger.info("PlaceOrder onSuccess result="
                                + result.getGoodsId());
                        //Google游戏内支付
                        result.setExtraParam(result.getHgOrderNum());
                        // The server order number is copied into the extra param before the
                        // response goes to the Google flow, which then calls back onPaySuccess,
                        // onPayCancel or onPayError on this dialog.
                        ThirdController.pay(activity, ThirdType.GOOGLE, result, PayDialog.this);
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        // No layout resource is given and bindViews binds nothing; the only visible content is the
        // progress indicator.
        return 0;
    }

    @Override
    protected void bindViews() {
    }

    @Override
    public void onShow() {
        super.onShow();
        // The window is stretched to fill the screen before the order is placed. Because
        // placeOrder runs on every onShow, showing the same instance twice places two orders.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        placeOrder();
    }

    @Override
    public void onPaySuccess(ThirdType type, final PayDetails payDetails) {
        //下单确权成功
        HashMap<String, Object> params = new HashMap<>();
        // The keys do not follow the getter names: as the inline notes state, getCode is the
        // status, getOrderId the signature, getGoodsName the data, getCurrency the server order
        // number and getDescription the Google order id.
        params.put("status", payDetails.getCode());//订单状态
        params.put("signature", payDetails.getOrderId());//google生成签名
        params.put("data", payDetails.getGoodsName());//订单data信息
        params.put("amount", payDetails.getAmount());//支付价格
        params.put("hgOrderNum", payDetails.getCurrency());//服务器订单号orderNum
        params.put("orderId", payDetails.getDescription());//google返回给的订单号
        HttpClient.request(
                getActivity(),
                Endpoints.ApiPath.NOTIFY_ORDER.getUrl(),
                params,
                new ModelCallback<ApiResponse>() {
                    @Override
                    public ApiResponse newModel() {
                        return new ApiResponse();
                    }

                    @Override
                    public void onError(int code, String err) {
                        AppLogger.info("", "NotifyOrder onFailure code="
                                + code + ", err=" + err);
                        SdkSession.getInstance().noticePayResult(-2, err);
                        onBackPressed();
                    }

                    @Override
                    public void onSuccess(ApiResponse result, boolean fromCache) {
                        AppLogger.info("", "NotifyOrder onSuccess code="
                                + result.getCode() + ", msg=" + result.getMsg());
                        // Code 0 with the server order number reports the confirmed purchase, and
                        // the stored record for that order is then cleared.
                        SdkSession.getInstance().noticePayResult(0, payDetails.getCurrency());
                        Prefs.clearOrder(activity, payDetails.getCurrency());
                        // Only a TOURIST user whose isPoint flag is still 0 is offered BindDialog.
                        // Setting isPoint to 1 first means this happens once per stored
                        // preferences, and in that branch this dialog is not closed.
                        if (SdkSession.getInstance().getLoginUser().getUserType() ==
                                ThirdType.TOURIST.getId() && Prefs.getInt(activity, "isPoint", 0) == 0) {
                            Prefs.putInt(activity, "isPoint", 1);
                            Prefs.putInt(activity, "ispay", 1);
                            DialogManager.show(activity,
                                    BindDialog.class,
                                    DialogManager.newParams().put("key_overlay", true), true);
                        } else {
                            onBackPressed();
                        }
                    }
                });
        // Code 1 is reported once the payment flow succeeds, without waiting for the server. The
        // order record is saved after the notification request has been issued.
        SdkSession.getInstance().noticePayResult(1, payDetails.getCurrency());
        saveOrder((OrderInfo) getParam("data"), payDetails);
    }

    @Override
    public void onPayCancel(ThirdType type) {
        // A user cancel reports -1 with no data, the same as cancelling the progress indicator.
        SdkSession.getInstance().noticePayResult(-1, null);
        onBackPressed();
    }

    @Override
    public void onPayError(ThirdType type, String err) {
        SdkSession.getInstance().noticePayResult(-2, err);
        onBackPressed();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the progress indicator reports -1, cancels this activity's outstanding
        // HttpClient requests and closes the dialog.
        AppLogger.info("ProgressDialog onCancel");
        SdkSession.getInstance().noticePayResult(-1, null);
        HttpClient.cancel(activity, true); //取消网络请求
        onBackPressed();
    }

}
