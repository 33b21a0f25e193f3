/*
 * Holds static state shared across the SDK. This covers the click times of throttled entry points,
 * which callers and tests read and write directly, and the bind-reminder flag. It also offers a
 * helper that posts work to the main thread and the signing-certificate digest.
 */
package com.misaza.global.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.misaza.global.ui.dialog.IndexDialog;

/**
 * Click times of the throttled entry points, main-thread posting, and the bind-reminder flag.
 */
public class ClickThrottle {
    /**
     * Public so that callers can compare and update them; the tests set one to 0 so that the next
     * call gets past its throttle.
     */
    public static long lastLoginTime;
    public static long lastPayTime;
    public static long loginClickTime;
    public static long payClickTime;

    /**
     * Set after a first login or a bind, so the game may remind the user to bind; reset clears it.
     */
    public static boolean bindClickAfterLogin;

    /**
     * MD5 of the first signing certificate, as IndexDialog computes it; "" when it can't be read.
     */
    public static String getSmd5(Activity activity) {
        try {
            // Any failure reading the package or its signatures falls into the catch.
            return IndexDialog.toMd5Hex(activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Runs the task on the main thread, after whatever is already queued there.
     */
    public static void post(Context context, Runnable runnable) {
        // Works from any thread, because the Handler is bound to the main looper rather than the
        // caller's.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void setBindClickAfterLogin() {
        bindClickAfterLogin = true;
    }

    public static void onFirstLogin() {
        setBindClickAfterLogin();
    }

    /**
     * Clears only the bind flag; the click times are kept.
     */
    public static void reset() {
        bindClickAfterLogin = false;
    }
}
