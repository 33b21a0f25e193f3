/*
 * Holds form parameters as a map and renders them as application/x-www-form-urlencoded text, which
 * HttpTask uses either as a GET query or as a POST body.
 */
package com.misaza.global.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class FormParams {
    HashMap<String, Object> params;
    FormParams(FormParamsBuilder builder) {
        super();
        params = builder.params;
    }
    public HashMap<String, Object> getParams() {
        return params;
    }
    /**
     * Joins URL-encoded UTF-8 key=value pairs with "&" in the map's iteration order; for example
     * {"a b": "x&y"} gives "a+b=x%26y", and an empty map gives "". Each value is cast to String.
     */
    @Override public String toString() {
        StringBuffer out = new StringBuffer();
        List<String> keys = new ArrayList<>(params.keySet());
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = (String) params.get(key);
            if (i != 0) {
                out.append("&");
            }
            try {
                out.append(URLEncoder.encode(key, "UTF-8"));
                out.append("=");
                out.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
            }
        }
        return out.toString();
    }
    public static class FormParamsBuilder {
        HashMap<String, Object> params;
        public FormParamsBuilder() {
            super();
            params = new HashMap<String, Object>();
        }
        public FormParams build() {
            return new FormParams(this);
        }
    }
}
