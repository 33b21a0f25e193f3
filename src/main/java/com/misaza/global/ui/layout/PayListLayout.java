/*
 * Screen where the user picks a payment channel from a grid and starts the payment. The channel
 * list arrives as the "channels" argument. bindViews fills the welcome, email and amount texts,
 * builds the grid adapter and selects the first cell. Selecting a cell either chooses a plain
 * channel or, for a PayGroup, chooses its own item or opens PayListDialog for its members, and the
 * choice is held in selectedChannel. The commit button resolves that choice and hands it to
 * PayLauncher. Back press shows PayTipDialog.
 */
package com.misaza.global.ui.layout;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.misaza.global.R;
import com.misaza.global.view.adapter.ChannelAdapter;
import com.misaza.global.util.AppLogger;
import com.misaza.global.session.SdkSession;
import com.misaza.global.third.pay.PayGroup;
import com.misaza.global.third.pay.PayItem;
import com.misaza.global.third.pay.PayLauncher;
import com.misaza.global.third.pay.PayUtils;
import com.misaza.global.ui.dialog.PayListDialog;
import com.misaza.global.ui.dialog.PayTipDialog;
import com.misaza.global.ui.layout.manager.BaseLayout;
import com.misaza.global.widget.fancybuttons.DeviceIdProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayListLayout extends BaseLayout implements View.OnClickListener {

    /**
     * Defaults to an empty list when the argument is absent, in which case selectChannel(0)
     * returns early.
     */
    private List<PayItem> payChannels;

    private TextView commitButton;
    private TextView goodsView;
    private TextView amountView;
    private TextView emailView;
    private TextView welcomeView;

    private GridView channelGrid;
    private ChannelAdapter channelAdapter;
    /**
     * The channel the commit button will pay with. It is null while a group's dialog is open and
     * nothing has been picked from it yet.
     */
    private PayItem selectedChannel;

    public PayListLayout(Activity activity) {
        super(activity);
    }

    @Override
    public void setArguments(Map<String, Object> arguments) {
        super.setArguments(arguments);
        payChannels = getArgument("channels", new ArrayList<PayItem>());
    }

    @Override
    public boolean onBackPressed() {
        new PayTipDialog(activity).show();
        // Returning true reports the back press as handled by this layout.
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hg_sdk_layout_paylist;
    }

    @Override
    protected void bindViews() {
        setTitle(DeviceIdProvider.getAppName(activity));
        commitButton = findView(R.id.commit);
        welcomeView = findView(R.id.welcome);
        amountView = findView(R.id.amount);
        goodsView = findView(R.id.goods);
        emailView = findView(R.id.email);

        commitButton.setOnClickListener(this);

        // 显示欢迎信息
        String username = SdkSession.getInstance().getLoginUser().getUid();
        // The welcome format string is filled with the login user's uid.
        welcomeView.setText(String.format(getString(R.string.hg_str_welcome_pay_center), username));
        // 显示邮箱信息
        String email = SdkSession.getInstance().getEmail();
        // Without this, String.format would print the word "null" into the email line.
        if (email == null) email = "";//空判断
        emailView.setText(String.format(getString(R.string.hg_str_pay_email), email));
        channelGrid = findView(R.id.gridview);
        int columnCount = DeviceIdProvider.getColumnCount(activity);
        channelAdapter = new ChannelAdapter(activity, payChannels, columnCount);
        channelGrid.setAdapter(channelAdapter);
        // Runs before the click listener is attached, so the first cell's info is shown, or its
        // group dialog opened, as soon as the views are bound.
        selectChannel(0);
        channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectChannel(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = getViewId(v);
        if (id == R.id.commit) {
            checkOrder();
        }
    }

    private void showChannelInfo(PayItem channel) {
        if (channel == null) return;
        String channelLabel = channel.label;
        // Example: if currencySymbol returns "$" and price is 4.99, the amount reads "$ 4.99" and
        // the button reads the label, two spaces, then "$ 4.99".
        String amount = PayUtils.currencySymbol(channel.currency) + " " + channel.price;
        goodsView.setText(channel.propName);
        amountView.setText(amount);
        commitButton.setText(channelLabel + "  " + amount);
    }

    private void showChannelDialog(final List<PayItem> channels) {
        PayListDialog dialog = new PayListDialog(activity, channels);
        dialog.setItemClickListener(new PayListDialog.ItemClickListener() {
            @Override
            public void onItemSelected(int selectedPosition) {
                // A dialog pick sets the paying channel directly; the grid's selected position
                // stays on the group cell.
                selectedChannel = channels.get(selectedPosition);
                showChannelInfo(channels.get(selectedPosition));
            }
        });
        dialog.show();
    }

    private void selectChannel(int pos) {
        // The >= check also covers an empty list, so selecting position 0 with no channels does
        // nothing, not even an adapter update.
        if (payChannels == null || pos >= payChannels.size()) {
            AppLogger.info("payChannels == null || pos > payChannels.size()");
            return;
        }
        channelAdapter.setSelectedPosition(pos);
        PayItem channel = payChannels.get(pos);
        if (channel instanceof PayGroup) {
            PayGroup group = (PayGroup) channel;
            List<PayItem> items = group.getItems();
            if (items == null || items.isEmpty()) {//如果组里面的项数 == 0 则显示自己的
                if (group.getSelf() != null) {
                    selectedChannel = group.getSelf();
                    showChannelInfo(group.getSelf());
                }
            } else {//如果组里面的项 > 0 则显示dialog
                // Cleared so that a commit before the dialog reports a choice falls through to
                // resolveChannel rather than paying with the previously chosen channel.
                selectedChannel = null;
                showChannelDialog(items);
            }
        } else {
            selectedChannel = channel;
            showChannelInfo(channel);
        }
    }

    /**
     * Returns true only when selectedChannel is non-null on exit. A choice already made is kept.
     * Otherwise the adapter's selected cell is used: a plain item directly, a group through its
     * own item, or, for a group with no own item, the dialog is reopened and false is returned.
     */
    private boolean resolveChannel() {
        if (selectedChannel == null) {//如果没有选择支付通道 就取适配器当前选中的项
            selectedChannel = channelAdapter.getSelectedItem();
            if (selectedChannel != null) {
                if (selectedChannel instanceof PayGroup) {
                    PayGroup group = (PayGroup) selectedChannel;
                    if (group.getSelf() == null) {
                        // Nothing is chosen until the dialog reports an item.
                        selectedChannel = null;
                        showChannelDialog(group.getItems());
                    } else {
                        selectedChannel = group.getSelf();
                        return true;
                    }
                } else {
                    return true;
                }
            }
            return false;
        }//已经选择了支付选项
        return true;
    }

    private void checkOrder() {
        if (!resolveChannel()) {
            AppLogger.info("checkOrder failed");
            return;
        }

        showLoading();
        // Unlike PayIndexLayout, a -2 result only shows an error here; the list stays open, so
        // another channel can be tried.
        PayLauncher.launch(activity, selectedChannel, orderInfo, new PayLauncher.OrderCallback() {
            @Override
            public void onResult(int statusCode, String errorMessage) {
                hideLoading();
                if (statusCode == -2) {
                    showError(errorMessage);
                }
            }
        });
    }


}
