/*
 * A layout that adds nothing to BaseLayout: it forwards its arguments unchanged, reports 0 for
 * both layout and title ids, and does nothing on entry or when binding and setting up views.
 */
package com.misaza.global.ui.layout;

import android.app.Activity;

import com.misaza.global.ui.layout.manager.BaseLayout;

import java.util.Map;

public class PayEmptyLayout extends BaseLayout {
    public PayEmptyLayout(Activity activity) {
        super(activity);
    }

    @Override
    public void setArguments(Map<String, Object> arguments) {
        super.setArguments(arguments);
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

    }
}
