package com.misaza.global.ui.dialog.manger;

import android.view.View;

/**
 * The dialog on top of an activity, as DialogManager.getActiveDialog gives it.
 */
public interface ActiveDialog {

    /**
     * The dialog's window view, or null before the dialog has a window.
     */
    View getView();
}
