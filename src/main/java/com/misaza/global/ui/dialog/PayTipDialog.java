/*
 * Shows a pay-tip message in a title-less dialog with a transparent background. The window is set
 * up in the constructor, so the content view and the button listeners exist as soon as the object
 * is built. Sure and back only dismiss the dialog; cancel reports pay result -1 and closes the
 * whole layout through LayoutManager.close.
 */
package com.misaza.global.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.misaza.global.R;
import com.misaza.global.session.SdkSession;
import com.misaza.global.ui.dialog.manger.ContextDialog;
import com.misaza.global.ui.layout.manager.LayoutManager;
import com.misaza.global.util.ResourceIds;
import com.misaza.global.widget.fancybuttons.FancyButton;

public class PayTipDialog extends ContextDialog {

    private FancyButton cancelButton;
    private FancyButton sureButton;


    public PayTipDialog(Activity activity) {
        super(activity);
        setupWindow();
    }

    private void setupWindow() {
        // requestFeature has to come before setContentView, or Android rejects it once content has
        // been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(ResourceIds.getId(activity, R.layout.hg_sdk_dialog_pay_tip));
        bindViews();
    }

    @Override
    public int getDialogWidth() {
        // Scales the base size, truncating toward zero: a base width of 1000 gives 700. The height
        // below uses 0.8 the same way, so 1000 gives 800.
        return (int) (super.getDialogWidth() * 0.7);
    }

    @Override
    public int getDialogHeight() {
        return (int) (super.getDialogHeight() * 0.8);
    }

    protected void bindViews() {
        TextView payMessage=(TextView)findViewById(ResourceIds.getId(activity,R.id.message));
        sureButton=(FancyButton)findViewById(ResourceIds.getId(activity,R.id.btnSure));
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        cancelButton=(FancyButton)findViewById(ResourceIds.getId(activity,R.id.btnCancle));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel reports -1 with no data and then closes the whole layout for the
                // activity, not just this dialog.
                SdkSession.getInstance().noticePayResult(-1,null);
                LayoutManager.close(activity);
            }
        });
    }
    @Override
    public void onBackPressed() {
        dismiss();

    }
}
