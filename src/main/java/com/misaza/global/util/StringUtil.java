/*
 * A null-tolerant emptiness test; text made only of spaces counts as not empty.
 */
package com.misaza.global.util;

public class StringUtil {
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
