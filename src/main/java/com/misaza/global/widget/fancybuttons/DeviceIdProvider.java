/*
 * Static helpers for device and app facts used by the screens. getDeviceId keeps a random id in
 * Prefs. isFastClick keeps one shared time window for all its callers. The other methods read the
 * locale, the app label and the orientation, or start a view intent.
 */
package com.misaza.global.widget.fancybuttons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import com.misaza.global.util.Prefs;

import java.util.Locale;
import java.util.UUID;

/**
 * Device and app facts the screens need: the install's id, the region, the app's label, the pay
 * grid's column count, and opening a link.
 */
public class DeviceIdProvider {
    /**
     * Shared by every isFastClick caller, so an accepted click in one place throttles all the
     * others.
     */
    private static long lastClickTime;

    /**
     * Made once per install and kept in Prefs, so it stays the same across calls and starts.
     */
    public static synchronized String getDeviceId(Context context) {
        String id = Prefs.getString(context, "hg.device.id");
        // A missing key, or a value stored under another type, leads to a new random id.
        if (id == null) {
            id = UUID.randomUUID().toString();
            Prefs.putString(context, "hg.device.id", id);
        }
        return id;
    }

    /**
     * The country of the current locale in lower case, such as "de".
     */
    public static String getRegion(Context context) {
        return context.getResources().getConfiguration().locale.getCountry().toLowerCase(Locale.US);
    }

    /**
     * True when the last accepted click was less than the given seconds ago.
     */
    public static synchronized boolean isFastClick(int seconds) {
        long now = System.currentTimeMillis();
        // Example with seconds 2: last accepted at 10 000 ms and now 11 500 ms gives 1 500 < 2
        // 000, so the click is fast; lastClickTime is not moved, so repeated fast clicks do not
        // extend the window.
        if (now - lastClickTime < seconds * 1000L) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The app's label, the pay centre's title.
     */
    public static String getAppName(Activity activity) {
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }

    /**
     * Pay channels per row: more in landscape.
     */
    public static int getColumnCount(Activity activity) {
        // Landscape gives 4 columns; portrait and any other orientation give 3.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 4 : 3;
    }
}
