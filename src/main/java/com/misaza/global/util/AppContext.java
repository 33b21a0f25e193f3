/*
 * Static slots that carry login state from one SDK call to the next; other classes write and read
 * them.
 */
package com.misaza.global.util;

import android.app.Activity;

import com.misaza.global.OnResultListener;

/**
 * What the last startLogin left behind: its activity and listener (switchAccount reuses them),
 * and the type of the login button tapped (the float window's icon).
 */
public class AppContext {
    public static Activity activity;
    public static OnResultListener loginListener;
    public static int loginType;
}
