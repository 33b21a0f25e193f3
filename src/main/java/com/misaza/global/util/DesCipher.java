/*
 * Encrypts strings with DES and packs the result into text with an MD5 tag; decrypt reverses the
 * packing. encrypt builds a key string from the secret and encrypts the UTF-8 bytes. It then
 * returns Base64 of the ciphertext, a '/', 32 uppercase hex digits of MD5 over ciphertext, secret
 * and separator, and a closing "==". decrypt splits at the last '/', recomputes the tag and
 * decrypts only when the tag matches. Cipher failures are printed and come back as null.
 */
package com.misaza.global.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {
    static String SEPARATOR = "A/=B";
    static String DIGEST_ALGORITHM = "MD5";
    static String ALGORITHM = "DES";

    /**
     * Emits two uppercase hex digits per byte, and a byte whose high nibble is zero gets an
     * explicit leading "0". Example: 0x0A gives "0A", while b = -1 passes the 240 mask and gives
     * "FF".
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            if ((b & 240) != 0) {
                sb.append(Integer.toHexString(b & 255));
            } else {
                sb.append("0");
                sb.append(Integer.toHexString(b & 15));
            }
        }
        return sb.toString().toUpperCase();
    }

    public static String desDecrypt(byte[] bytes, int off, int len, String key) {
        try {
            DESKeySpec keySpec = new DESKeySpec(key.getBytes());
            SecretKey secretKey = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(bytes, off, len), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Hashes all arrays in argument order as one input. If the algorithm is missing, the exception
     * is printed and the empty string is returned.
     */
    public static String md5(byte[] ... bs) {
        String digest = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(DIGEST_ALGORITHM);
            messageDigest.reset();
            for ( byte[] bb:bs )
                messageDigest.update(bb);
            digest = toHex(messageDigest.digest());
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
        // The key string is "MD5" + secret + separator + "DES". decrypt rebuilds the same string,
        // so both sides must use the same secret.
        byte[] encrypt = desEncrypt(plainText, DIGEST_ALGORITHM + secret + SEPARATOR + ALGORITHM);
        String sign = md5(encrypt, secret.getBytes(), SEPARATOR.getBytes());
        String res = Base64.encodeToString(encrypt, Base64.NO_PADDING | Base64.NO_WRAP);
        // SEPARATOR.charAt(1) is '/', which marks where the Base64 part ends.
        return res + SEPARATOR.charAt(1) + sign + "==";
    }

    public static String decrypt(String encrypted, String secret) {
        // A '/' can appear inside Base64 text, but the hex tag after the separator never contains
        // one, so the last '/' is always the separator.
        int idx = encrypted.lastIndexOf(SEPARATOR.charAt(1));
        String source = null;
        // idx > 0 needs at least one Base64 character before the separator, and idx < length-2
        // leaves room for the trailing "==". Any other input returns null.
        if ( idx > 0 && idx < encrypted.length()-2 ) {
            // Drops the two trailing characters that encrypt appends.
            String md5 = encrypted.substring(idx+1, encrypted.length()-2);
            byte[] bb = Base64.decode(encrypted.substring(0, idx), Base64.NO_PADDING | Base64.NO_WRAP);
            String dig = md5(bb, secret.getBytes(), SEPARATOR.getBytes());
            // On a tag mismatch no decryption is tried and null is returned.
            if ( md5.equals(dig) ) {
                String key = DIGEST_ALGORITHM + secret + SEPARATOR + ALGORITHM;
                source = desDecrypt(bb, 0, bb.length, key);
            }
        }
        return source;
    }
}
