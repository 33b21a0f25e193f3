/*
 * Provides the base for SDK dialog screens. The constructor prepares a borderless, transparent
 * window, and onCreate inflates the layout through ResourceIds before calling bindViews and
 * initLayoutParams. Closing goes through DialogManager so that its per-activity stack matches what
 * is on screen. Subclasses also get argument, view and string lookups and two kinds of loading
 * indicator.
 */
package com.misaza.global.ui.dialog.manger;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.misaza.global.loading.LoadingController;
import com.misaza.global.ui.dialog.LoadingDialog;
import com.misaza.global.util.ResourceIds;

import java.util.HashMap;
import java.util.Map;

/**
 * An SDK screen shown as a dialog through DialogManager. DialogManager builds it, hands it the
 * arguments and shows it; on the first show the layout is inflated, set as content, bound and
 * sized, in that order.
 */
public abstract class BaseDialog extends ContextDialog implements ActiveDialog {

    /**
     * Posts to the main thread, so subclasses can move work from background replies back to the
     * UI.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Starts empty, so getParam returns null until DialogManager hands over the real map.
     */
    private Map<String, Object> arguments = new HashMap<>();

    private LoadingDialog progressDialog;

    public BaseDialog(Activity activity) {
        super(activity);
        // Window features must be requested before any content is set, which is why this runs in
        // the constructor, ahead of onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A tap outside would dismiss the dialog behind DialogManager's back.
        setCanceledOnTouchOutside(false);
    }

    /**
     * The layout resource, or 0 for a dialog without views.
     */
    protected abstract int getLayoutId();

    protected abstract void bindViews();

    /**
     * Runs after bindViews, once the content is set.
     */
    protected void initLayoutParams() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLayoutId() != 0) {
            // This passes a View, not a resource id, so ContextDialog's sizing for
            // setContentView(int) does not apply here; sizing is left to initLayoutParams.
            setContentView(View.inflate(activity, ResourceIds.getId(activity, getLayoutId()), null));
        }
        bindViews();
        initLayoutParams();
    }

    public void setArguments(Map<String, Object> arguments) {
        // Keeps the map it is given, without copying it.
        this.arguments = arguments;
    }

    public Object getParam(String key) {
        return arguments.get(key);
    }

    /**
     * New, empty arguments for the next dialog.
     */
    public DialogManager.DialogParams<String, Object> getParams() {
        return DialogManager.newParams();
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public View getView() {
        return getWindow().peekDecorView();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(ResourceIds.getId(activity, id));
    }

    public String getString(int id) {
        return activity.getString(ResourceIds.getId(activity, id));
    }

    public void showLoading() {
        // This indicator belongs to the activity and is shared by all of its dialogs and layouts,
        // unlike showProgress.
        LoadingController.with(activity).show();
    }

    public void hideLoading() {
        LoadingController.with(activity).dismiss();
    }

    /**
     * Shows this dialog's own indicator. The listener hears a cancel by the back key.
     */
    public void showProgress(CharSequence message, boolean cancelable, DialogInterface.OnCancelListener listener) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(activity);
        }
        // All three settings are applied on every call, so a reused indicator never keeps an
        // earlier listener or cancel setting.
        progressDialog.setTitle(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.setOnCancelListener(listener);
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showToast(CharSequence message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void show() {
        super.show();
        onShow();
    }

    /**
     * Called right after the dialog is shown.
     */
    public void onShow() {
    }

    /**
     * Called when the host activity resumes, e.g. back from a provider's screen.
     */
    public void onResume() {
    }

    /**
     * Called once the dialog is gone from the screen.
     */
    public void onDismissed() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void dismiss() {
        // Read before super.dismiss, so onDismissed runs only for a dialog that was actually
        // showing, and a repeated dismiss does not call it twice.
        boolean showing = isShowing();
        // The dialog's own progress indicator is closed first, so it cannot stay on screen after
        // the dialog is gone.
        dismissProgress();
        super.dismiss();
        if (showing) {
            onDismissed();
        }
    }

    /**
     * Back closes this dialog.
     */
    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * Closes this dialog; the activity finishes when it was the last one.
     */
    public void close() {
        // Going through DialogManager removes this dialog from the stack before dismissing it; a
        // bare dismiss would leave it listed there.
        DialogManager.remove(this);
    }

    /**
     * Ends the screen with the login as it stands: every dialog closes and the activity finishes.
     */
    public void reset() {
        DialogManager.closeAll(activity);
    }
}
