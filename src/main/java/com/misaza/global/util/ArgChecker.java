/*
 * Two argument checks: one throws on null; the other only logs a failed condition and hands the
 * boolean back.
 */
package com.misaza.global.util;

public class ArgChecker {
    /**
     * Throws for null and returns the value otherwise.
     */
    public static <T> T checkNotNull(T value, String name) {
        if (value == null) {
            // The message names the argument, for example "listener == null".
            throw new NullPointerException(name + " == null");
        }
        return value;
    }

    /**
     * Logs msg when the condition fails; the caller decides what happens next.
     */
    public static boolean check(boolean condition, String msg) {
        if (!condition) {
            AppLogger.warn(msg);
        }
        return condition;
    }
}
