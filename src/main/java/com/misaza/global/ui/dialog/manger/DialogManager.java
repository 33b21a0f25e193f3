/*
 * Keeps a last-in, first-out stack of BaseDialog per activity in a static weak map. show builds a
 * dialog by reflection and pushes it; dismiss, remove and closeAll take dialogs off and finish the
 * activity once the stack runs out. onResume and onDestroy pass the activity's lifecycle on to its
 * dialogs.
 */
package com.misaza.global.ui.dialog.manger;

import android.app.Activity;
import android.content.Intent;

import com.misaza.global.loading.LoadingController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The dialogs of each activity, as a stack. The activity finishes when its last dialog closes,
 * and when a dismiss finds none open.
 */
public class DialogManager {

    private static final Map<Activity, LinkedList<BaseDialog>> stacks = new WeakHashMap<>();

    public static class DialogParams<K, V> {
        /**
         * Handed to the dialog as is, so later puts on the same params reach a dialog already
         * shown.
         */
        final HashMap<K, V> map = new HashMap<>();

        public DialogParams<K, V> put(K key, V value) {
            map.put(key, value);
            return this;
        }
    }

    public static DialogParams<String, Object> newParams() {
        return new DialogParams<>();
    }

    /**
     * Opens cls over the current dialog.
     */
    public static void show(Activity activity, Class<? extends BaseDialog> cls, DialogParams<String, Object> params) {
        show(activity, cls, params, false);
    }

    /**
     * Opens cls; with replace true the current dialog closes first (the activity stays).
     */
    public static void show(Activity activity, Class<? extends BaseDialog> cls, DialogParams<String, Object> params, boolean replace) {
        BaseDialog dialog;
        try {
            // The class needs a public constructor that takes an Activity; otherwise this throws
            // before the stack is touched.
            dialog = cls.getConstructor(Activity.class).newInstance(activity);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + cls.getName(), e);
        }
        LinkedList<BaseDialog> stack = stacks.get(activity);
        if (stack == null) {
            stack = new LinkedList<>();
            stacks.put(activity, stack);
        }
        if (replace && !stack.isEmpty()) {
            // The replaced dialog is dismissed directly rather than through remove, so the
            // activity never finishes in between, even when that dialog was the only one.
            stack.removeLast().dismiss();
        }
        stack.addLast(dialog);
        // Arguments are set before show, because the first show runs onCreate and bindViews, which
        // may read them.
        dialog.setArguments(params == null ? new HashMap<String, Object>() : params.map);
        dialog.show();
    }

    /**
     * Closes the top dialog.
     */
    public static void dismiss(Activity activity) {
        LinkedList<BaseDialog> stack = stacks.get(activity);
        if (stack != null && !stack.isEmpty()) {
            stack.removeLast().dismiss();
        }
        // Finishes once the stack is empty: popping one of two dialogs keeps the activity, popping
        // the last one ends it, and an activity with no stack finishes at once.
        if (stack == null || stack.isEmpty()) {
            activity.finish();
        }
    }

    static void remove(BaseDialog dialog) {
        Activity activity = dialog.getActivity();
        LinkedList<BaseDialog> stack = stacks.get(activity);
        if (stack != null) {
            // Removes this dialog wherever it sits, not only from the top; the activity finishes
            // only when nothing is left.
            stack.remove(dialog);
        }
        dialog.dismiss();
        if (stack == null || stack.isEmpty()) {
            activity.finish();
        }
    }

    public static void closeAll(Activity activity) {
        LinkedList<BaseDialog> stack = stacks.get(activity);
        while (stack != null && !stack.isEmpty()) {
            stack.removeLast().dismiss();
        }
        // Finishes even when there was no stack or it was already empty.
        activity.finish();
    }

    public static ActiveDialog getActiveDialog(Activity activity) {
        LinkedList<BaseDialog> stack = stacks.get(activity);
        return stack == null || stack.isEmpty() ? null : stack.getLast();
    }

    private static ArrayList<BaseDialog> dialogsOf(Activity activity) {
        LinkedList<BaseDialog> stack = stacks.get(activity);
        // Returns a copy, so onResume handlers may open or close dialogs while the loop runs.
        return stack == null ? new ArrayList<BaseDialog>() : new ArrayList<>(stack);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        // No dialog reads a new intent.
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Provider results reach ThirdController from the activity itself, once.
    }

    public static void onPause(Activity activity) {
        // No dialog acts on pause.
    }

    public static void onResume(Activity activity) {
        for (BaseDialog dialog : dialogsOf(activity)) {
            dialog.onResume();
        }
    }

    /**
     * Dismisses what is left without finishing again, and forgets the activity.
     */
    public static void onDestroy(Activity activity) {
        // Taking the entry out first means a later show on this activity starts a new stack.
        LinkedList<BaseDialog> stack = stacks.remove(activity);
        while (stack != null && !stack.isEmpty()) {
            stack.removeLast().dismiss();
        }
        // with() creates a controller if none exists, and close then removes it at once.
        LoadingController.with(activity).close();
    }
}
