/*
 * Serves as the base for pay screens managed by LayoutManager. setArguments stores the arguments
 * and takes the order from "data". makeView builds contentView, sets the title and then calls
 * bindViews and setupViews, and finishWithResult reports to SdkSession before LayoutManager drops
 * the layout. Views and strings go through ResourceIds, and loading uses the activity-wide
 * LoadingController.
 */
package com.misaza.global.ui.layout.manager;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misaza.global.OrderInfo;
import com.misaza.global.R;
import com.misaza.global.loading.LoadingController;
import com.misaza.global.session.SdkSession;
import com.misaza.global.util.ResourceIds;

import java.util.HashMap;
import java.util.Map;

/**
 * A pay screen: the content view of the activity while it is on top of LayoutManager's stack.
 * LayoutManager builds it, hands it the arguments, makes the views and calls onEnter.
 */
public abstract class BaseLayout {

    protected Activity activity;

    /**
     * The order, from the "data" argument.
     */
    protected OrderInfo orderInfo;

    /**
     * Set by makeView; a layout that builds its views in code may set it in bindViews.
     */
    protected View contentView;

    /**
     * Starts empty, so getArgument returns null until setArguments runs.
     */
    Map<String, Object> arguments = new HashMap<>();

    public BaseLayout(Activity activity) {
        this.activity = activity;
    }

    /**
     * The layout resource, or 0 for an empty screen.
     */
    protected abstract int getLayoutId();

    /**
     * The title's string resource, or 0 for none.
     */
    protected int getTitleId() {
        return 0;
    }

    protected abstract void bindViews();

    protected void setupViews() {
    }

    /**
     * Called once the layout is the activity's content.
     */
    public void onEnter() {
    }

    public void setArguments(Map<String, Object> arguments) {
        this.arguments = arguments;
        // Throws ClassCastException if "data" holds something other than an OrderInfo; a missing
        // value leaves orderInfo null.
        orderInfo = (OrderInfo) arguments.get("data");
    }

    public Object getArgument(String key) {
        return arguments.get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T getArgument(String key, T defaultValue) {
        Object value = arguments.get(key);
        // The default applies to a missing key or a null value; a value of another type is
        // returned unchecked and fails where the caller uses it.
        return value == null ? defaultValue : (T) value;
    }

    void makeView() {
        if (getLayoutId() == 0) {
            // With layout id 0, an empty FrameLayout still gives findView a view to search.
            contentView = new FrameLayout(activity);
        } else {
            contentView = View.inflate(activity, ResourceIds.getId(activity, getLayoutId()), null);
        }
        // The title is set after contentView exists, since setTitle looks up txt_title in it, and
        // before bindViews, so subclasses can overwrite it.
        if (getTitleId() != 0) {
            setTitle(getString(getTitleId()));
        }
        bindViews();
        setupViews();
    }

    /**
     * Shows the title in the layout's txt_title, where it has one; the activity shows no title bar.
     */
    public void setTitle(CharSequence title) {
        activity.setTitle(title);
        View titleView = findView(R.id.txt_title);
        // instanceof also covers a layout without txt_title, where findView returns null.
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // Needs contentView to be set, so calling this before makeView throws
        // NullPointerException.
        return (T) contentView.findViewById(ResourceIds.getId(activity, id));
    }

    public String getString(int id) {
        return activity.getString(ResourceIds.getId(activity, id));
    }

    /**
     * The view's id, to compare with R.id values (ResourceIds maps this package's ids to
     * themselves).
     */
    public int getViewId(View view) {
        return view.getId();
    }

    public void showLoading() {
        LoadingController.with(activity).show();
    }

    public void hideLoading() {
        LoadingController.with(activity).dismiss();
    }

    public void showError(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public void startLayout(Class<? extends BaseLayout> cls, LayoutManager.Params<String, Object> params, boolean replace) {
        LayoutManager.show(activity, cls, params, replace);
    }

    /**
     * Reports the pay result to the game, then closes this layout.
     */
    public void finishWithResult(int code, String message) {
        SdkSession.getInstance().noticePayResult(code, message);
        LayoutManager.remove(this);
    }

    /**
     * Back cancels the pay. Returns true when the back press is handled.
     */
    public boolean onBackPressed() {
        // Always reports -1 with no message and consumes the press; a subclass that wants back to
        // do something else has to override this.
        finishWithResult(-1, null);
        return true;
    }

    public LayoutManager getLayoutManager() {
        return LayoutManager.of(activity);
    }
}
