/*
 * Creates the server-side order for one chosen channel, then opens the screen that completes the
 * payment. The PayItem comes in as the "channel" argument. PayUtils maps its PayChannel to an
 * endpoint, to a response class, and to a request body built with orderInfo. A reply with code 0
 * goes to PayGoogleLayout or PayHmsLayout with the reply under "result", or, for the MyCard
 * channels, to PayWebLayout with the order URL under "url". Failures finish the layout with -2.
 */
package com.misaza.global.ui.layout;

import android.app.Activity;

import com.misaza.global.config.Endpoints.ApiPath;
import com.misaza.global.http.ModelCallback;
import com.misaza.global.util.AppLogger;
import com.misaza.global.util.HttpClient;
import com.misaza.global.model.ApiResponse;
import com.misaza.global.model.OrderResponse;
import com.misaza.global.model.PayRequestResponse;
import com.misaza.global.third.pay.PayChannel;
import com.misaza.global.third.pay.PayItem;
import com.misaza.global.third.pay.PayUtils;
import com.misaza.global.ui.layout.manager.BaseLayout;
import com.misaza.global.ui.layout.manager.LayoutManager;

import java.util.HashMap;
import java.util.Map;

public class PayOrderLayout extends BaseLayout {
    /**
     * Set from the "channel" argument; tryOrder dereferences it, so the argument must be present
     * before onEnter.
     */
    private PayItem payChannel;

    public PayOrderLayout(Activity activity) {
        super(activity);
    }

    @Override
    public void setArguments(Map<String, Object> arguments) {
        super.setArguments(arguments);
        payChannel = (PayItem) getArgument("channel");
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
    protected void setupViews() {

    }

    @Override
    public void onEnter() {
        showLoading();
        tryOrder();
    }

    private void tryOrder() {
        ApiPath orderPath = PayUtils.toOrderType(payChannel.getChannel());
        Class<? extends ApiResponse> responseType = PayUtils.toResponseClass(payChannel.getChannel());
        final HashMap<String, Object> params = PayUtils.buildParams(payChannel, this.orderInfo);
        try {
            // The response is created up front by reflection, so the callback fills an instance of
            // the channel-specific class that notifyOrderSuccess later casts.
            final ApiResponse response = responseType.newInstance();
            HttpClient.post(activity, orderPath.getUrl(), params, new ModelCallback<ApiResponse>() {
                @Override
                public ApiResponse newModel() {
                    return response;
                }

                @Override
                public void onSuccess(ApiResponse data, boolean fromCache) {
                    hideLoading();
                    notifyOrderSuccess(data);
                }

                @Override
                public void onError(int statusCode, String errorMessage) {
                    AppLogger.info("tryOrder onFailure statusCode=" + statusCode + ", err=" + errorMessage);
                    notifyOrderFail(-2, errorMessage);
                }
            });
            // Returning here skips the failure report below, which is reached only when the
            // response class cannot be instantiated.
            return;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Reached only after a reflection exception; it finishes with -2 and a null message.
        notifyOrderFail(-2, null);
    }

    private void notifyOrderSuccess(ApiResponse response) {
        AppLogger.info("notifyOrderSuccess");
        // A null reply or a non-zero code counts as a failed order; the message is empty when the
        // reply is null.
        if (response == null || response.getCode() != 0) {
            AppLogger.info("notifyOrderSuccess result == null || result.getCode() != 0");
            notifyOrderFail(-2, response == null ? "" : response.getMsg());
            return;
        }

        Class<? extends BaseLayout> nextLayout;
        LayoutManager.Params<String, Object> params;
        PayChannel channel = payChannel.getChannel();
        switch (channel) {
            // These casts depend on PayUtils.toResponseClass having picked the matching class for
            // the same channel; any other class would throw ClassCastException here.
            case GOOGLE_PLAY:
                PayRequestResponse googleResponse = (PayRequestResponse) response;
                params = getLayoutManager().with("result", googleResponse);
                nextLayout = PayGoogleLayout.class;
                break;
            case HMS:
                PayRequestResponse hmsResponse = (PayRequestResponse) response;
                params = getLayoutManager().with("result", hmsResponse);
                nextLayout = PayHmsLayout.class;
                break;
            case MY_CARD:
            case MYCARDBILLING_ZH839:
            case MYCARDBILLING_SNDH:
            case MYCARDBILLING_TGD:
            case MYCARDBILLING_YT:
            case MYCARDBILLING_WB:
            case MYCARDBILLING_YC:
            case MYCARDPOINT:
            case MYCARDINGAME:
                OrderResponse orderResponse = (OrderResponse) response;
                params = getLayoutManager().with("url", orderResponse.getOrderUrl());
                nextLayout = PayWebLayout.class;
                break;
            default:
                // Unlisted channels show an error and leave the layout open without finishing;
                // loading was already hidden in onSuccess.
                showError("Unsupport pay channel!");
                return;
        }
        startLayout(nextLayout, params, true);
    }

    /**
     * Hides loading itself because the onError and reflection paths reach here without hiding it
     * first.
     */
    private void notifyOrderFail(int statusCode, String errorMessage) {
        AppLogger.info("notifyOrderFail");
        hideLoading();
        finishWithResult(statusCode, errorMessage);
    }

}
