/*
 * Entry point for app requests. init builds the shared HttpClient with 12000 ms timeouts, and
 * doRequest queues a RequestTask on BackgroundExecutor, which later reports through the callback.
 * Request headers collect in a static map, filled by addHeader and by applyDefaultHeaders from the
 * default set. init has to run before doRequest, because RequestTask locks on the static client.
 */
package com.misaza.global.http;

import android.content.Context;
import android.text.TextUtils;

import com.misaza.global.util.AppLogger;
import com.misaza.global.util.BackgroundExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class HttpUtils {
    /**
     * Appends the value to the list kept for the name, creating the map and the list on first use;
     * adding the same pair twice keeps both. Any exception clears the whole map.
     */
    public static void addHeader(String name, String value) {
        try {
            if (headers == null) {
                headers = new HashMap<>();
            }

            List<String> values = null;
            if (headers.containsKey(name)) {
                values = headers.get(name);
            }

            if (values == null) {
                values = new ArrayList<String>();
            }

            values.add(value);
            headers.put(name, values);
        } catch (Exception e) {
            headers = null;
        }
    }
    protected static HttpClient client;
    private static HashMap<String, String> defaultHeaders;
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile HttpUtils instance;
    static HashMap<String, List<String>> headers;
    private RequestParams config;

    private HttpUtils() {
        super();
    }

    public static HttpUtils getInstance() {
        if (instance == null) {
            synchronized (HttpUtils.class) {
                if (instance == null) {
                    instance = new HttpUtils();
                }
            }
        }

        return instance;
    }

    static void applyDefaultHeaders() {
        try {
            // Entries with an empty key or value are skipped; the others are appended again on
            // each call rather than replaced.
            if (defaultHeaders == null) return;
            Iterator<Map.Entry<String, String>> itr = defaultHeaders.entrySet().iterator();
            if (itr != null) {
                Map.Entry<String, String> entry;
                while (itr.hasNext()) {
                    entry = itr.next();
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        HttpUtils.addHeader(key, value);
                    }
                }
            }
        } catch (Exception e) {
            headers = null;
        }
    }
    /**
     * Returns null; the outcome arrives only through the callback, after the queued task finishes.
     */
    public <T extends BaseModel> RequestCall.Handle doRequest(Context context, String url, String params, ResultCallback<T> callback) {
        AppLogger.info("HttpUtils", "doRequest");
        BackgroundExecutor.getInstance().execute(new RequestTask(this, url, params, context, callback));
        return null;
    }
    public void setDebug(Context context, boolean isDebug) {
    }
    /**
     * config and its context must be non-null, or the first line throws NullPointerException.
     */
    public synchronized void init(RequestParams config) {
        config.context.getApplicationContext();
        this.config = config;
        HttpUtils.client = new HttpClient.ClientBuilder().setConnectTimeout(12000).setReadTimeout(12000).build();
    }
    public boolean isInitialized() {
        return config != null;
    }
}
