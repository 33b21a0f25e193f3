/*
 * Sends a counter event by posting a map with the single entry "key" to the COUNT endpoint through
 * RequestSender.
 */
package com.misaza.global.http;

import android.content.Context;

import com.misaza.global.config.Endpoints;
import com.misaza.global.util.RequestSender;

import java.util.HashMap;

public class CountReporter {
    public CountReporter() {
        super();
    }

    public static void reportCount(Context context, String key) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("key", key);
        RequestSender.post(context, Endpoints.ApiPath.COUNT.getUrl(), params);
    }
}
