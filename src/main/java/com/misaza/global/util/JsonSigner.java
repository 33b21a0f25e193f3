/*
 * Turns a parameter map into URL-safe Base64 of a JSON object whose keys are added in sorted
 * order. Long results are then scrambled by swapping four fixed character pairs. Applying the same
 * swaps again restores the plain Base64, because each pair touches two positions that no other
 * pair uses.
 */
package com.misaza.global.util;

import android.util.Base64;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

public class JsonSigner {
    public static String encodeParams(Map<String, Object> params) throws Exception {
        ArrayList<String> keys = new ArrayList<>(params.keySet());
        JSONObject jb = new JSONObject();
        Collections.sort(keys);
        for ( String key:keys ) {
            if (key == null)
                throw new NullPointerException("key == null");
            jb.put(key, params.get(key));
        }
        String base64 = Base64.encodeToString(jb.toString().getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        // The highest swapped index is 51, so only strings of 52 or more characters are altered;
        // shorter ones are returned unchanged.
        if ( base64.length() > 51 ) {
            char[] cc = swapChars(base64.toCharArray(), 1, 33, 10, 42, 18, 50, 19, 51);
            base64 = new String(cc);
        }
        return base64;
    }

    /**
     * Reads the positions as pairs, swapping pos[0] with pos[1], then pos[2] with pos[3], and so
     * on. An odd trailing position is ignored, and the array is changed in place.
     */
    private static char[] swapChars(char[] cs, int ... pos) {
        for ( int i=1;i<pos.length; i+=2 ) {
            int x = pos[i-1], y = pos[i];
            char v = cs[x]; cs[x] = cs[y]; cs[y] = v;
        }
        return cs;
    }
}
