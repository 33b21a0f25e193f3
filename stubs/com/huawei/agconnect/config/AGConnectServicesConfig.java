/*
 * Stand-in for AGConnect's AGConnectServicesConfig: one config per application; overlayWith reads
 * a JSON stream (such as agconnect-services.json) and keeps its values under their paths
 * ("client/app_id"), over those already there; getString reads one back.
 */
package com.huawei.agconnect.config;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AGConnectServicesConfig {
    private static final String TAG = "AGConnectServicesConfig";
    private static AGConnectServicesConfig instance;

    private final Context context;
    /**
     * Starts empty, so getString gives null until overlayWith runs, whereas the SDK also reads
     * agconnect-services.json from the app's assets itself.
     */
    private final Map<String, String> values = new HashMap<>();

    private AGConnectServicesConfig(Context context) {
        this.context = context;
    }

    public static synchronized AGConnectServicesConfig fromContext(Context context) {
        if (instance == null) {
            instance = new AGConnectServicesConfig(context.getApplicationContext());
        }
        return instance;
    }

    public void overlayWith(LazyInputStream lazyInputStream) {
        InputStream in = lazyInputStream.get(context);
        if (in == null) {
            return;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            Map<String, String> read = new HashMap<>();
            flatten("", new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)), read);
            synchronized (this) {
                values.putAll(read);
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "overlayWith: " + e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The value under path ("client/app_id"), or null. */
    public synchronized String getString(String path) {
        return values.get(path.startsWith("/") ? path.substring(1) : path);
    }

    private static void flatten(String prefix, JSONObject o, Map<String, String> out) throws JSONException {
        for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object v = o.get(key);
            if (v instanceof JSONObject) {
                flatten(prefix + key + "/", (JSONObject) v, out);
            } else {
                out.put(prefix + key, String.valueOf(v));
            }
        }
    }
}
