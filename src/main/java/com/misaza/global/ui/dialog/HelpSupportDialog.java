/*
 * Shows the support contacts kept in SdkSession: a phone number, an email address and a Facebook
 * page. bindViews hides each row whose value LinkTextHelper.isBlankText reports as blank, and it
 * still writes all three values into their text views. Tapping the phone row opens the dialer and
 * tapping the fans row opens the page URL through ACTION_VIEW. The email row has no listener, so
 * it only displays the address. The back image closes the dialog, and the agreement link opens
 * ProtocolDialog with protocol_type 0.
 */
package com.misaza.global.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misaza.global.R;
import com.misaza.global.session.SdkSession;
import com.misaza.global.ui.dialog.manger.BaseDialog;
import com.misaza.global.ui.dialog.manger.DialogManager;
import com.misaza.global.util.LinkTextHelper;

public class HelpSupportDialog extends BaseDialog implements View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.hg_sdk_dialog_help_support;
    }

    private ImageView backImage;
    private TextView agreementText;
    private TextView phoneText;
    private TextView emailText;
    private TextView fbPageText;
    private LinearLayout phoneLayout;
    private LinearLayout emailLayout;
    private LinearLayout fansLayout;


    public HelpSupportDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void onClick(View view) {
        if (view == backImage) {
           // close() is used here, where BindDialog's "no more tips" goes through
           // DialogManager.dismiss.
           close();
        }else if (view == agreementText) {
            DialogManager.show(activity, ProtocolDialog.class, getParams()
                    .put("key_overlay", true)
                    .put("protocol_type", 0)
            );
        } else if (view == phoneLayout) {
            // ACTION_DIAL opens the dialer with the number and needs no permission. startActivity
            // throws ActivityNotFoundException when no dialer exists; that is logged and the dialog
            // stays open.
            try {
                Intent intent = new Intent();
                // 指定意图动作：调用系统的拨号程序
                intent.setAction(Intent.ACTION_DIAL);
                // 设定点击拨号数据
                intent.setData(Uri.parse("tel:" + SdkSession.getInstance().getTel()));
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (view == fansLayout) {
            // Each tap reads the URL from SdkSession again, so a value changed after the dialog
            // was built is still picked up.
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // getFacebookUrl is parsed as the URI to open. A value that no app can view
                // throws, and the exception is caught below.
                intent.setData(Uri.parse(SdkSession.getInstance().getFacebookUrl()));
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void bindViews() {
        TextView versionText = findView(R.id.txt_version_code);
        // The version text is this fixed literal and is not read from the package at runtime.
        versionText.setText("v1.0.0");
        backImage = findView(R.id.img_back);
        agreementText = findView(R.id.txt_user_agreement);
        LinkTextHelper.setAgreementText(activity, agreementText);
        backImage.setOnClickListener(this);
        phoneText = findView(R.id.txt_custom_phone);
        emailText = findView(R.id.txt_custom_email);
        fbPageText = findView(R.id.txt_fb_page);

        phoneLayout = findView(R.id.layout_phone);
        phoneLayout.setOnClickListener(this);
        emailLayout = findView(R.id.layout_email);
        fansLayout = findView(R.id.layout_fans);
        fansLayout.setOnClickListener(this);
        // Blank values only hide their row. The setText calls below still run, so a hidden row
        // holds whatever value the session returned.
        if (LinkTextHelper.isBlankText(SdkSession.getInstance().getTel())) {
            phoneLayout.setVisibility(View.GONE);
        }
        if (LinkTextHelper.isBlankText(SdkSession.getInstance().getEmail())) {
            emailLayout.setVisibility(View.GONE);
        }
        if (LinkTextHelper.isBlankText(SdkSession.getInstance().getFacebookUrl())) {
            fansLayout.setVisibility(View.GONE);
        }
        phoneText.setText(SdkSession.getInstance().getTel());
        emailText.setText(SdkSession.getInstance().getEmail());
        fbPageText.setText(SdkSession.getInstance().getFacebookUrl());
    }

    @Override
    protected void initLayoutParams() {
        super.initLayoutParams();
        // layout_root is sized to getDialogWidth by getDialogHeight and centered in its
        // FrameLayout parent. The window itself is full screen, as set in setContentView.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getDialogWidth(), getDialogHeight());
        layoutParams.gravity = Gravity.CENTER;
        findView(R.id.layout_root).setLayoutParams(layoutParams);
    }

    @Override
    public void setContentView(View view) {
        // The view and the window are both set to MATCH_PARENT, so the card's size comes only from
        // initLayoutParams.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
    }
}
