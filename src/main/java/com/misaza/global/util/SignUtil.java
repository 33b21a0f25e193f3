/*
 * Signs request parameters by building a sorted "key=value&" string, appending the secret and
 * hashing it with MD5 into lowercase hex. signPairs builds the map from alternating key/value
 * strings. digest and toHex supply the general hashing and hex encoding.
 */
package com.misaza.global.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 处理参数的签名
 */
public class SignUtil {
    private static final char[] HEX_LOWER = "0123456789abcdef".toCharArray();

	
	/**
	 * @param sk 签名密钥
	 * @param params 参数
	 * @return 参数的签名
	 */
	public static String signParams(String sk, Map<String, Object> params) {
        List<String> keyset = new ArrayList<>(params.keySet());
        // Leaves out any existing "sign" entry, so a map that already carries its signature gives
        // the same result.
        keyset.remove("sign");
        Collections.sort(keyset);
        StringBuilder sb = new StringBuilder();
        for (int i=0;i<keyset.size();i++) {
            // A null value becomes "null". Example: {b=2, a=1, sign=x} with sk "K" hashes
            // "a=1&b=2&K".
            String k = keyset.get(i), v = String.valueOf(params.get(k));
            if (k == null || k.length() <= 0)
                continue;
            sb.append(k).append('=').append(v).append('&');
        }
        sb.append(sk);
        return digest("MD5", sb.toString());
	}

    /**
     * Hashes the objects in order as one input. A null or empty algorithm means SHA-256 and an
     * unknown one returns null. Null elements are skipped, and calling with no objects hashes
     * empty input.
     */
    public static String digest(String algorithm, Object... objList) {
        if (objList == null)
            return null;
        try {
            if (algorithm == null || algorithm.length() == 0)
                algorithm = "SHA-256";
            MessageDigest dig = MessageDigest.getInstance(algorithm);
            for (Object o : objList)
                if (o instanceof byte[])
                    dig.update((byte[]) o);
                else if (o instanceof String)
                    dig.update(((String) o).getBytes(StandardCharsets.UTF_8));
                else if (null != o)
                    dig.update(String.valueOf(o).getBytes(StandardCharsets.UTF_8));
            return toHex(dig.digest());
        }
        catch (NoSuchAlgorithmException e) {}
        return null;
    }
	
	public static String signPairs(String sk, String ... pairs) {
		HashMap<String, Object> map = new HashMap<>();
		// Arguments alternate key, value. Pairs with a null key or value are dropped, a trailing
		// unpaired key is ignored, and a repeated key keeps its last value. Example:
		// ("a","1","b",null) signs only a=1.
		for ( int i=1;i<pairs.length; i+=2 )
			if (pairs[i] != null && pairs[i - 1] != null)
				map.put(pairs[i - 1], pairs[i]);
		return signParams(sk, map);
	}
	
	public static String toHex(byte[] data) {
		return toHex(data, HEX_LOWER);
	}
	
	private static String toHex(byte[] data, char[] digits) {
        char[] out = new char[data.length + data.length];
        int pos = 0;
        for (int i=0;i<data.length;++i) {
            // Masking to 0..255 keeps v >> 4 within 0..15 for negative bytes.
            int v = data[i] & 0xff;
            out[pos++] = digits[v >> 4];
            out[pos++] = digits[v & 0x0f];
        }
        return new String(out);
    }
	
}
