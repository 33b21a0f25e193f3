/*
 * Encrypt-only twin of DesCipher that AppLogger uses for file lines. It uses the same key string,
 * the same MD5 tag over ciphertext, secret and separator, and the same Base64 + '/' + tag + "=="
 * layout. Its hex encoder gives the same uppercase digits as DesCipher.toHex for every byte, so
 * DesCipher.decrypt with the same secret accepts its output.
 */
package com.misaza.global.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class HexDesCipher {
    static String SEPARATOR = "A/=B";
    static String DIGEST_ALGORITHM = "MD5";
    static String ALGORITHM = "DES";

    /**
     * Looks up two characters per byte in digits, one per nibble. Masking after the shift keeps
     * negative bytes in range: b = -86 (0xAA) shifts to -6, masks to 10, and gives "AA" with
     * DIGITS_UPPER.
     */
    public static String toHex(byte[] bytes, char[] digits) {
        char[] sb = new char[bytes.length * 2];
        int pos = 0;
        for ( int i=0; i<bytes.length; ++i ) {
	    byte b = bytes[i];
            sb[pos++] = digits[(b >> 4) & 0x0F];
            sb[pos++] = digits[b & 0x0F];
        }
        return new String(sb);
    }

    /**
     * Only the first sixteen entries can be reached, because nibble indices run from 0 to 15.
     */
    private static final char[] DIGITS_UPPER = "0123456789ABCDEFGH".toCharArray();
    public static String toHexString(byte[] bs) {
	return toHex(bs, DIGITS_UPPER);
    }

    /**
     * Hashes the arrays in order as one input and returns the empty string if MD5 is unavailable.
     */
    public static String md5(byte[] ... bs) {
        String digest = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(DIGEST_ALGORITHM);
            messageDigest.reset();
            for ( byte[] bb:bs )
                messageDigest.update(bb);
            digest = toHexString(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

    public static byte[] desEncrypt(String str, String key) {
        try {
            DESKeySpec keySpec = new DESKeySpec(key.getBytes());
            SecretKey secretKey = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return cipher.doFinal(str.getBytes("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String encrypt(String plainText, String secret) {
        byte[] encrypt = desEncrypt(plainText, DIGEST_ALGORITHM + secret + SEPARATOR + ALGORITHM);
        String sign = md5(encrypt, secret.getBytes(), SEPARATOR.getBytes());
        String res = Base64.encodeToString(encrypt, Base64.NO_PADDING | Base64.NO_WRAP);
        return res + SEPARATOR.charAt(1) + sign + "==";
    }
}
