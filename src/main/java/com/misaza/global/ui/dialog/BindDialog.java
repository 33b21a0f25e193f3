/*
 * Shows a reminder that the account is not bound, with two actions. "No more tips" stores isPoint
 * = 1 in Prefs and dismisses the dialog through DialogManager. "Go bind" opens RelationDialog as
 * an overlay. The window is stretched to full screen in setContentView, while initLayoutParams
 * keeps the visible root at dialog size, centered.
 */
package com.misaza.global.ui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.misaza.global.R;
import com.misaza.global.ui.dialog.manger.BaseDialog;
import com.misaza.global.ui.dialog.manger.DialogManager;
import com.misaza.global.util.LinkTextHelper;
import com.misaza.global.util.Prefs;
import com.misaza.global.util.ResourceIds;

public class BindDialog extends BaseDialog implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.hg_sdk_dialog_public;
    }

    private TextView titleText;
    private TextView contentText;
    private ImageView closeImage;
    private TextView noMoreTipsText;
    private TextView goBindText;
    private TextView agreementText;

    public BindDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void onClick(View view) {
        if (view == noMoreTipsText) {
            // The flag is written before the dismiss, so the choice is stored even though the
            // dialog goes away at once.
            Prefs.putInt(activity, "isPoint",1);
            DialogManager.dismiss(activity);
        } else if (view == goBindText) {
            // The trailing true is handed to DialogManager.show the same way AlreadyRelatedDialog
            // does for its tip dialog.
            DialogManager.show(activity, RelationDialog.class, getParams().put("key_overlay", true), true);
        }else if (view == closeImage) {
           // closeImage is set to GONE in bindViews, so this branch runs only if something makes
           // it visible again.
           close();
        }else if (view == agreementText) {
            // No protocol_type is put here, unlike the agreement links in the other dialogs.
            DialogManager.show(activity, ProtocolDialog.class, getParams().put("key_overlay", true));
        }
    }

    @Override
    protected void bindViews() {
        titleText = findView(R.id.txt_title);
        contentText = findView(R.id.txt_content);
        contentText.setText(getString(R.string.hg_str_no_bind_tip));
        contentText.setTextColor(getActivity().getResources().getColor(ResourceIds.getId(activity, R.color.hg_sdk_font_color_11)));
        titleText.setText(getString(R.string.hg_str_reminder));
        titleText.setTextColor(getActivity().getResources().getColor(ResourceIds.getId(activity, R.color.hg_sdk_font_color_3)));
        closeImage = findView(R.id.img_close);
        // Hiding the close image leaves the two text buttons as the way out that this class
        // provides.
        closeImage.setVisibility(View.GONE);
        closeImage.setOnClickListener(this);
        noMoreTipsText = findView(R.id.txt_left);
        noMoreTipsText.setText(getString(R.string.hg_str_no_more_tips));
        noMoreTipsText.setTextColor(getActivity().getResources().getColor(ResourceIds.getId(activity, R.color.hg_sdk_font_color_3)));
        noMoreTipsText.setOnClickListener(this);
        goBindText = findView(R.id.txt_right);
        goBindText.setText(getString(R.string.hg_str_go_bind));
        goBindText.setTextColor(activity.getResources().getColor(ResourceIds.getId(activity, R.color.hg_sdk_font_color_12)));
        goBindText.setOnClickListener(this);
        agreementText = findView(R.id.txt_user_agreement);
        LinkTextHelper.setAgreementText(activity, agreementText);
    }

    @Override
    protected void initLayoutParams() {
        super.initLayoutParams();
         FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getDialogWidth(), getDialogHeight());
        layoutParams.gravity = Gravity.CENTER;
        findView(R.id.layout_root).setLayoutParams(layoutParams);
    }

    @Override
    public void setContentView(View view) {
        // The window is forced to MATCH_PARENT in both directions, so the dialog card is placed by
        // initLayoutParams within a full-screen window.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
    }
}
