/*
 * Computes MD5 digests as 32-character lowercase hex. For null input or any failure it returns the
 * empty string instead of throwing.
 */
package com.misaza.global.util;

import java.security.MessageDigest;

public final class Md5Util {

    private static final char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7',
                                             '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Encodes text with the platform default charset. A null text throws inside the try and
     * becomes "".
     */
    public static String md5(final String text) {
        try {
            return md5(text.getBytes());
        } catch (final Exception e) {
            return "";
        }
    }

    public static String md5(final byte[] buff) {
        if (buff == null) {
            return "";
        }
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(buff);
            final byte[] b = digest.digest();
            final char[] c = new char[32];
            for (int i = 0, k = 0; i < 16; i++) {
                final int j = b[i];
                // >>> binds tighter than &, so the high nibble is masked after the shift. Example:
                // byte -1 gives 15 for both digits, "ff".
                c[k++] = HEX_CHARS[j >>> 4 & 0x0f];
                c[k++] = HEX_CHARS[j & 0x0f];
            }
            return new String(c);
        } catch (final Exception e) {
            return "";
        }
    }

}
