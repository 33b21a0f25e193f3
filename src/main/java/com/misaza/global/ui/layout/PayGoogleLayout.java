/*
 * Runs a Google Play purchase for an order the server has already created, then reports the
 * purchase back to the server. setArguments takes the PayRequestResponse passed under "result",
 * and onEnter hands it to ThirdController with this layout as the result callback. On success the
 * purchase details are posted to the order-notify endpoint, and that reply decides the outcome.
 * The layout closes with 0 or -2, or, for a first-time tourist user, shows BindDialog instead.
 * Cancel closes with -1 and third-party errors with -2. Every successful purchase also leaves an
 * encrypted record in Prefs.
 */
package com.misaza.global.ui.layout;

import android.app.Activity;

import com.misaza.global.OrderInfo;
import com.misaza.global.loading.LoadingController;
import com.misaza.global.http.ModelCallback;
import com.misaza.global.config.Endpoints.ApiPath;
import com.misaza.global.util.AppLogger;
import com.misaza.global.util.DesCipher;
import com.misaza.global.util.HttpClient;
import com.misaza.global.util.Prefs;
import com.misaza.global.model.ApiResponse;
import com.misaza.global.model.PayRequestResponse;
import com.misaza.global.session.SdkSession;
import com.misaza.global.third.ThirdController;
import com.misaza.global.third.ThirdType;
import com.misaza.global.third.data.PayDetails;
import com.misaza.global.third.listener.PayResultCallback;
import com.misaza.global.ui.dialog.BindDialog;
import com.misaza.global.ui.dialog.manger.DialogManager;
import com.misaza.global.ui.layout.manager.BaseLayout;

import java.util.HashMap;
import java.util.Map;

public class PayGoogleLayout extends BaseLayout implements PayResultCallback {

    /**
     * Set only in setArguments; onEnter dereferences it, so a "result" argument must be supplied
     * before entry.
     */
    private PayRequestResponse payResult;

    public PayGoogleLayout(Activity activity) {
        super(activity);
    }

    @Override
    public void setArguments(Map<String, Object> arguments) {
        super.setArguments(arguments);
        payResult = (PayRequestResponse) getArgument("result");
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    protected void bindViews() {

    }

    @Override
    public void onEnter() {
        super.onEnter();

        showLoading();
        // The order number is copied into the extra parameter before the purchase starts, so it
        // travels with the third-party payment request.
        payResult.setExtraParam(payResult.getHgOrderNum());
        ThirdController.pay(activity, ThirdType.GOOGLE, payResult, this);
    }

    @Override
    public void onPaySuccess(ThirdType type, PayDetails details) {
        // The request keys do not follow the PayDetails getter names: hgOrderNum is read from
        // getCurrency and orderId from getDescription. That same getCurrency value serves as the
        // order number for every Prefs and session call below.
        final HashMap<String, Object> params = new HashMap<>();
        params.put("status", details.getCode());
        params.put("signature", details.getOrderId());
        params.put("data", details.getGoodsName());
        params.put("amount", details.getAmount());
        params.put("hgOrderNum", details.getCurrency());
        params.put("orderId", details.getDescription());

        HttpClient.post(activity, ApiPath.NOTIFY_ORDER.getUrl(), params, new ModelCallback<ApiResponse>() {
            @Override
            public ApiResponse newModel() {
                return new ApiResponse();
            }

            @Override
            public void onSuccess(ApiResponse data, boolean fromCache) {
                AppLogger.info("", "NotifyOrder onSuccess code=" + data.getCode() + ", msg=" + data.getMsg());
                hideLoading();

                // Code 0 means the server accepted the order. isPoint starts at 0, so only a
                // tourist's first accepted purchase takes the bind-dialog branch and sets it to 1.
                // A tourist's second purchase, or any other user's purchase, takes the else branch
                // and closes with code 0.
                if (data.getCode() == 0) {//服务端通知下订单成功,通知游戏加钻
                    Prefs.markOrderNotified(activity, details.getCurrency());
                    if (SdkSession.getInstance().getLoginUser().getUserType() == ThirdType.TOURIST.getId() && Prefs.getInt(activity, "isPoint", 0) == 0) {
                        SdkSession.getInstance().noticePayResult(0, details.getCurrency());
                        Prefs.putInt(activity, "isPoint", 1);
                        Prefs.putInt(activity, "ispay", 1);
                        // finishWithResult is not called on this branch; the success goes out
                        // through noticePayResult with status 0 before the dialog is shown.
                        DialogManager.show(activity, BindDialog.class, DialogManager.newParams().put("key_overlay", true));
                    } else {
                        finishWithResult(0, details.getCurrency());
                    }
                } else {
                    finishWithResult(-2, data.getMsg());
                }
            }

            @Override
            public void onError(int statusCode, final String errorMessage) {
                AppLogger.info("", "NotifyOrder onFailure code=" + statusCode + ", err=" + errorMessage);
                hideLoading();
                finishWithResult(-2, errorMessage);

            }
        });
        // These two calls run as soon as post returns, not from its callbacks, so status 1 is
        // reported and the record saved for every successful purchase, whatever the server later
        // answers.
        SdkSession.getInstance().noticePayResult(1, details.getCurrency());
        saveOrderRecord(orderInfo, details);
    }

    @Override
    public void onPayCancel(ThirdType type) {
        hideLoading();
        finishWithResult(-1, null);
    }

    @Override
    public void onPayError(ThirdType type, String errorMessage) {
        hideLoading();
        finishWithResult(-2, errorMessage);
    }

    /**
     * Builds a JSON record from the inherited orderInfo and the purchase details, encrypts it with
     * DesCipher, and stores it under a key derived from the order number.
     */
    private void saveOrderRecord(OrderInfo orderInfo, PayDetails payDetail) {
        AppLogger.info("record orderNum:" + payDetail.getCurrency());
        String record = LoadingController.buildRecordJson(orderInfo, payDetail);
        AppLogger.info("record json:" + record);
        String key = LoadingController.buildRecordKey(payDetail.getCurrency());
        record = DesCipher.encrypt(record, "YOUR_RECORD_KEY");
        Prefs.putString(activity, key, record);
    }
}
