/*
 * Holds one static, writable flag that turns on extra log output.
 */
package com.misaza.global;

/**
 * With enabled set, AppLogger also writes to logcat.
 */
public class SdkDebug {
    public static boolean enabled = false;
}
