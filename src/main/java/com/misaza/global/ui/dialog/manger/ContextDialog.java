/*
 * A Dialog that keeps its Activity, left null for other contexts, and fixes the window to a share
 * of the screen's shorter side whenever content is set by layout id.
 */
package com.misaza.global.ui.dialog.manger;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * A Dialog on the activity. Dialogs that set their layout by resource id get a window of
 * getDialogWidth by getDialogHeight.
 */
public class ContextDialog extends Dialog {

    protected Activity activity;

    public ContextDialog(Context context) {
        super(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * Nine tenths of the screen's shorter side.
     */
    public int getDialogWidth() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // On a 1080 by 1920 screen the shorter side is 1080, which gives 972 wide here and 864
        // high in getDialogHeight; the cast truncates any fraction.
        return (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.9f);
    }

    /**
     * Eight tenths of the screen's shorter side.
     */
    public int getDialogHeight() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Also uses the shorter side, so the width and height do not change with rotation.
        return (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.8f);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Set after the content, because installing the content resets a floating window to
        // wrap its content.
        getWindow().setLayout(getDialogWidth(), getDialogHeight());
    }
}
