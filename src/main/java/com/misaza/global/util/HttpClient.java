/*
 * Sends one signed API request and routes its reply. post adds the common fields and the sign,
 * encodes everything into the query, wraps the callback in a Call that is registered under its
 * context, and hands the request to HttpUtils. When a reply arrives the Call unregisters itself
 * and forwards the reply only if it was not cancelled. cancel detaches a context's calls in one
 * step. HttpUtils is initialised on the first request, under the class lock.
 */
package com.misaza.global.util;

import android.content.Context;

import com.misaza.global.Config;
import com.misaza.global.SDKManager;
import com.misaza.global.http.HttpUtils;
import com.misaza.global.http.ModelCallback;
import com.misaza.global.http.RequestParams;
import com.misaza.global.model.ApiResponse;
import com.misaza.global.widget.fancybuttons.DeviceIdProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends one API request to the game's server. The params, the common fields and their sign go
 * JsonSigner-encoded in the single query parameter "p"; the reply reaches the callback on the main
 * thread.
 */
public class HttpClient {
    /**
     * Lists the calls of each context that are still waiting for a reply; every access
     * synchronizes on this map.
     */
    private static final Map<Context, List<Call<?>>> inFlight = new HashMap<>();

    public static <T extends ApiResponse> void post(Context context, String url, Map<String, Object> params, ModelCallback<T> callback) {
        HttpUtils httpUtils = HttpUtils.getInstance();
        // The lock stops two first requests on different threads from both initialising HttpUtils.
        synchronized (HttpClient.class) {
            if (!httpUtils.isInitialized()) {
                httpUtils.init(new RequestParams.ParamsBuilder(context).build());
            }
        }
        Config config = SDKManager.getConfig();
        Map<String, Object> all = new HashMap<>();
        // A null value is not sent, so the server signs the same fields it receives.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            putValue(all, entry.getKey(), entry.getValue());
        }
        // The common fields go in after the caller's params, so they win over params with the same
        // name; a null value is skipped just as it is for params.
        putValue(all, "gameId", config.getGameId());
        putValue(all, "productCode", config.getProductCode());
        putValue(all, "deviceId", DeviceIdProvider.getDeviceId(context));
        // The sign is computed before "sign" is added, so it covers every other field and never
        // itself; the caller's map is not modified.
        all.put("sign", SignUtil.signParams(config.getProductKey(), all));
        String query;
        try {
            query = "p=" + JsonSigner.encodeParams(all);
        } catch (Exception e) {
            // An encoding failure is reported as code -1 on the calling thread, before any Call is
            // registered, so nothing is left waiting in inFlight.
            callback.onError(-1, e.getMessage());
            return;
        }
        // Registered before doRequest, so even an immediate reply finds its entry to remove.
        Call<T> call = new Call<>(context, callback);
        synchronized (inFlight) {
            List<Call<?>> calls = inFlight.get(context);
            if (calls == null) {
                calls = new ArrayList<>();
                inFlight.put(context, calls);
            }
            calls.add(call);
        }
        httpUtils.doRequest(context, url, query, call);
    }

    public static <T extends ApiResponse> void request(Context context, String url, Map<String, Object> params, ModelCallback<T> callback) {
        post(context, url, params, callback);
    }

    /**
     * The context's requests still in flight reach their callbacks no more.
     */
    public static void cancel(Context context, boolean mayInterrupt) {
        List<Call<?>> calls;
        synchronized (inFlight) {
            // Detaches the whole list in one step; calls started for this context afterwards go
            // into a new list and are not cancelled.
            calls = inFlight.remove(context);
        }
        if (calls != null) {
            for (Call<?> call : calls) {
                call.cancelled = true;
            }
        }
    }

    private static void putValue(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    private static class Call<T extends ApiResponse> implements ModelCallback<T> {
        final Context context;
        final ModelCallback<T> callback;
        volatile boolean cancelled;

        Call(Context context, ModelCallback<T> callback) {
            this.context = context;
            this.callback = callback;
        }

        /**
         * Unregisters this call, dropping the context's entry once its list is empty, and returns
         * whether the reply should still reach the caller. Example: two calls for one context; the
         * first reply leaves one call in the list, and the second reply removes the entry.
         */
        private boolean finish() {
            synchronized (inFlight) {
                List<Call<?>> calls = inFlight.get(context);
                if (calls != null && calls.remove(this) && calls.isEmpty()) {
                    inFlight.remove(context);
                }
            }
            return !cancelled;
        }

        @Override
        public T newModel() {
            // The caller's callback chooses the model type that the reply is parsed into.
            return callback.newModel();
        }

        @Override
        public void onError(int code, String message) {
            if (finish()) {
                callback.onError(code, message);
            }
        }

        @Override
        public void onSuccess(T model, boolean fromCache) {
            if (finish()) {
                callback.onSuccess(model, fromCache);
            }
        }
    }
}
