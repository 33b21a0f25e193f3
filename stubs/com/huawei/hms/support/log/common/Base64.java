/*
 * Stand-in for HMS's Base64 helper: plain Base64 decoding (line breaks allowed), by java.util.Base64.
 */
package com.huawei.hms.support.log.common;

public final class Base64 {
    private Base64() {
    }

    public static byte[] decode(String s) {
        return java.util.Base64.getMimeDecoder().decode(s);
    }
}
