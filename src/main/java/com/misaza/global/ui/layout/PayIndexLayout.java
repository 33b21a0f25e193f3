/*
 * Entry point of the payment flow: it asks the server which payment channels apply to the order's
 * goods and routes on the answer. The returned PayItem array is grouped by PayGroup.group. An
 * empty result finishes with -2. A single plain channel, or a single group holding exactly one
 * item, is launched directly through PayLauncher. Every other shape opens PayListLayout with the
 * grouped list under "channels". A server error or non-zero code finishes the layout with -2.
 */
package com.misaza.global.ui.layout;

import android.app.Activity;

import com.misaza.global.config.Endpoints.ApiPath;
import com.misaza.global.http.ReflectModelCallback;
import com.misaza.global.util.HttpClient;
import com.misaza.global.model.PayTypeResponse;
import com.misaza.global.third.pay.PayGroup;
import com.misaza.global.third.pay.PayItem;
import com.misaza.global.third.pay.PayLauncher;
import com.misaza.global.ui.layout.manager.BaseLayout;

import java.util.HashMap;
import java.util.List;

public class PayIndexLayout extends BaseLayout {

    public PayIndexLayout(Activity activity) {
        super(activity);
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
        // Loading stays shown until the server replies; each branch of the success callback hides
        // it first.
        showLoading();
        fetchPayTypes();
    }

    private void fetchPayTypes() {
        final HashMap<String, Object> params = new HashMap<>();
        // orderInfo is inherited from BaseLayout; the goods id is the only parameter sent.
        params.put("propId", orderInfo.getGoodsId());
        HttpClient.post(activity, ApiPath.PAY_TYPE_LIST.getUrl(), params, new ReflectModelCallback<PayTypeResponse>(PayTypeResponse.class) {
            @Override
            public void onSuccess(PayTypeResponse data, boolean fromCache) {
                hideLoading();
                if (data != null && data.getCode() == 0) {
                    PayItem[] payChannels = data.payTypes;
                    if (payChannels == null || payChannels.length == 0) {
                        finishWithResult(-2, "No payment channel");
                        return;
                    }

                    // The grouped list is checked on its own because it, not the raw array,
                    // decides the route below.
                    List<PayItem> channels = PayGroup.group(payChannels, activity);
                    if (channels == null || channels.size() == 0) {
                        finishWithResult(-2, "No valid payment channel");
                        return;
                    }

                    // Examples: one plain item launches itself, one group with one item launches
                    // that item, one group with three items opens the list screen, and two or more
                    // entries of any kind also open the list screen.
                    if (channels.size() == 1) {
                        PayItem channel = channels.get(0);
                        if (channel instanceof PayGroup) {
                            PayGroup group = (PayGroup) channel;//如果分组数量==1 直接跳转各自界面
                            if (group.getItems() == null || group.getItems().isEmpty()) {
                                finishWithResult(-2, "No valid payment channel");
                            } else {
                                if (group.getItems().size() == 1) {
                                    showLoading();
                                    // Only -2 from the launcher ends this layout; any other status
                                    // just clears the loading indicator and leaves the layout as
                                    // it is.
                                    PayLauncher.launch(activity, group.getItems().get(0), orderInfo, new PayLauncher.OrderCallback() {
                                        @Override
                                        public void onResult(int statusCode, String errorMessage) {
                                            hideLoading();
                                            if (statusCode == -2){
                                                finishWithResult(statusCode, errorMessage);
                                            }
                                        }
                                    });
                                } else {
                                    // The one-element list holding the group is passed on, so the
                                    // list screen can expand the group there.
                                    startLayout(PayListLayout.class, getLayoutManager().with("channels", channels), true);
                                }
                            }
                        } else {
                            showLoading();
                            PayLauncher.launch(activity, channel, orderInfo, new PayLauncher.OrderCallback() {
                                @Override
                                public void onResult(int statusCode, String errorMessage) {
                                    hideLoading();
                                    if (statusCode == -2){
                                        finishWithResult(statusCode, errorMessage);
                                    }
                                }
                            });
                        }
                    } else {
                        startLayout(PayListLayout.class, getLayoutManager().with("channels", channels), true);
                    }
                } else {
                    // A null reply is reported with an empty message rather than null.
                    finishWithResult(-2, data == null ? "" : data.getMsg());
                }
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                finishWithResult(-2, errorMessage);

            }
        });
    }
}
