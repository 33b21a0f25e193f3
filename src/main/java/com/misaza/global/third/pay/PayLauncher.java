/*
 * Places an order for a chosen pay item, then opens the layout that completes the payment. launch
 * asks PayUtils for the item channel's endpoint and response model, then posts parameters built
 * from OrderInfo. When the reply arrives, notifySuccess checks the server code and shows the
 * Google, HMS or web layout. Every failure reaches the OrderCallback as code -2 with a message,
 * and a layout that opens is reported as code 0. The callback may be null.
 */
package com.misaza.global.third.pay;

import android.app.Activity;

import com.misaza.global.OrderInfo;
import com.misaza.global.config.Endpoints;
import com.misaza.global.http.ModelCallback;
import com.misaza.global.model.ApiResponse;
import com.misaza.global.model.OrderResponse;
import com.misaza.global.model.PayRequestResponse;
import com.misaza.global.ui.layout.PayGoogleLayout;
import com.misaza.global.ui.layout.PayHmsLayout;
import com.misaza.global.ui.layout.PayWebLayout;
import com.misaza.global.ui.layout.manager.LayoutManager;
import com.misaza.global.util.AppLogger;
import com.misaza.global.util.HttpClient;

import java.util.HashMap;

public class PayLauncher {

    public static void launch(final Activity activity, final PayItem item, final OrderInfo orderInfo, final OrderCallback callback) {
        Endpoints.ApiPath orderType = PayUtils.toOrderType(item.getChannel());
        // toResponseClass never returns null; channels outside the known set fall back to
        // ApiResponse.class.
        Class<? extends ApiResponse> responseClass = PayUtils.toResponseClass(item.getChannel());
        final HashMap<String, Object> params = PayUtils.buildParams(item, orderInfo);
        String error = null;
        try {
            // Each request creates a fresh instance, and newModel hands it to the HTTP client to
            // fill in. The class needs an accessible no-argument constructor, or the catch blocks
            // report a failure.
            final ApiResponse result = responseClass.newInstance();
            HttpClient.request(activity, orderType.getUrl(), params, new ModelCallback<ApiResponse>() {

                @Override
                public ApiResponse newModel() {
                    return result;
                }

                @Override
                public void onSuccess(ApiResponse response, boolean fromCache) {
                    notifySuccess(activity, item, orderInfo, callback, response);
                }

                @Override
                public void onError(int statusCode, String err) {
                    AppLogger.info("tryOrder onFailure statusCode=" + statusCode + ", err=" + err);
                    // Every HTTP error becomes code -2; the status code appears only in the log.
                    notifyFailure(-2, err, callback);
                }
            });
            // After the request is sent, control returns here, so the catch path runs only when
            // instantiation fails. Results arrive later through onSuccess or onError.
            return;
        } catch (InstantiationException e) {
            e.printStackTrace();
            error = e.getMessage();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            error = e.getMessage();
        }
        notifyFailure(-2, error, callback);
    }

    /**
     * Logs the failure and forwards it; a null callback drops the result.
     */
    private static void notifyFailure(int code, String error, OrderCallback orderCallback) {
        AppLogger.info("notifyOrderFail");
        if (orderCallback != null) {
            orderCallback.onResult(code, error);
        }
    }

    private static void notifySuccess(final Activity activity, PayItem item, OrderInfo orderInfo, OrderCallback orderCallback, ApiResponse result) {
        AppLogger.info("notifyOrderSuccess");
        // A reply whose code is not 0 counts as a failure even though the HTTP call succeeded, and
        // the server's msg is passed on. For example, code 1003 with msg "x" reaches the callback
        // as (-2, "x").
        if (result == null || result.getCode() != 0) {
            AppLogger.info("notifyOrderSuccess result == null || result.getCode() != 0");
            notifyFailure(-2, result != null ? result.getMsg() : null, orderCallback);
            return;
        }
        final LayoutManager.Params addParams;
        final Class layoutClass;
        PayChannel payChannel = item.getChannel();
        // The casts below rely on toResponseClass. GOOGLE_PLAY and HMS yield PayRequestResponse,
        // and the MY_CARD family yields OrderResponse. Keep both switches in step when adding a
        // channel.
        switch (payChannel) {
            case GOOGLE_PLAY:
            {
                PayRequestResponse responseData = (PayRequestResponse) result;
                addParams = LayoutManager.create()
                    .put("data", orderInfo)
                    .put("result", responseData);
                layoutClass = PayGoogleLayout.class;
            }
            break;
            // MY_CARD and every one of its sub-channels open the web layout, using the order URL,
            // the success and failure callback URLs, and the order number from OrderResponse.
            case MY_CARD:
            case MYCARDBILLING_ZH839:
            case MYCARDBILLING_SNDH:
            case MYCARDBILLING_TGD:
            case MYCARDBILLING_YT:
            case MYCARDBILLING_WB:
            case MYCARDBILLING_YC:
            case MYCARDPOINT:
            case MYCARDINGAME:
            {
                OrderResponse orderResult = (OrderResponse) result;
                addParams = LayoutManager.create()
                    .put("data", orderInfo)
                    .put("url", orderResult.getOrderUrl())
                    .put("url_guard", orderResult.getCallbackUrl())
                    .put("url_failed", orderResult.getFailedCallbackUrl())
                    .put("hgOrderNum", orderResult.getHgOrderNum());

                layoutClass = PayWebLayout.class;
            }
            break;

            case HMS:
            {
                PayRequestResponse responseData = (PayRequestResponse) result;
                addParams = LayoutManager.create()
                    .put("data", orderInfo)
                    .put("result", responseData);
                layoutClass = PayHmsLayout.class;
            }
            break;

            // Catches __MAX__ and any channel added without a case here, and reports the failure
            // before any layout is shown.
            default:
                notifyFailure(-2, "Unsupport pay channel!", orderCallback);
                return;
        }
        // The layout is shown before the callback runs, so onResult(0, null) means the payment
        // screen opened, not that the payment finished.
        LayoutManager.show(activity, layoutClass, addParams, true);
        if (orderCallback != null) {
            orderCallback.onResult(0, null);
        }
    }

    /**
     * Code 0 means the payment layout was shown; -2 covers every failure in PayLauncher.
     */
    public interface OrderCallback {

        void onResult(int code, String msg);
    }

}
