/*
 * Shows a reminder with the message LoginDialog passes when a tourist login returns code 1. It
 * reuses the shared public dialog layout, hiding the close icon and the left button so that one
 * close button remains, and that button closes every dialog. The agreement text is set up as in
 * LoginDialog. The window fills the screen while the root is centered at the base class's dialog
 * size.
 */
package com.misaza.global.ui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.misaza.global.R;
import com.misaza.global.ui.dialog.manger.BaseDialog;
import com.misaza.global.ui.dialog.manger.DialogManager;
import com.misaza.global.util.LinkTextHelper;
import com.misaza.global.util.ResourceIds;

import java.util.Map;

/**
 * Reminder dialog showing the message passed as "more_tourist".
 */
public class MoreTouristDialog extends BaseDialog implements View.OnClickListener {

    private TextView titleView;
    private TextView contentView;
    private TextView closeButton;
    private TextView agreementView;
    private String touristMessage;

    @Override
    public void setArguments(Map<String, Object> map) {
        super.setArguments(map);
        // Stored here and put into the content view in bindViews.
        touristMessage = (String) map.get("more_tourist");
    }

    public MoreTouristDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hg_sdk_dialog_public;
    }

    @Override
    protected void bindViews() {
        titleView = (TextView) findView(R.id.txt_title);
        titleView.setTextColor(activity.getResources().getColor(ResourceIds.getId(activity, R.color.hg_sdk_font_color_3)));
        contentView = (TextView) findView(R.id.txt_content);
        // With the close icon and left button gone, the right button is the only way out.
        findView(R.id.img_close).setVisibility(View.GONE);
        findView(R.id.txt_left).setVisibility(View.GONE);

        titleView.setText(getString(R.string.hg_str_reminder));
        contentView.setText(touristMessage);

        closeButton = (TextView) findView(R.id.txt_right);
        closeButton.setText(getString(R.string.hg_str_close));
        closeButton.setTextColor(activity.getResources().getColor(ResourceIds.getId(activity, R.color.hg_sdk_font_color_12)));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes every dialog, LoginDialog included, so this login attempt ends without a
                // session.
                DialogManager.closeAll(activity);
            }
        });
        agreementView = (TextView) findView(R.id.txt_user_agreement);
        LinkTextHelper.setAgreementText(activity, agreementView);
    }

    @Override
    public void onClick(View view) {
        if (view == agreementView) {
            // Uses the same protocol_type 0 as LoginDialog's agreement link.
            DialogManager.show(activity, ProtocolDialog.class,
                    getParams().put("key_overlay", true).put("protocol_type", 0));
        }
    }

    @Override
    protected void initLayoutParams() {
        super.initLayoutParams();
        // Centers the root at the base class's dialog size within the full-screen window set in
        // setContentView.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                getDialogWidth(), getDialogHeight());
        layoutParams.gravity = Gravity.CENTER;
        findView(R.id.layout_root).setLayoutParams(layoutParams);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        );
        // The window fills its parent so the centered root sits over the whole screen.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
    }
}
