/*
 * A fire-and-forget wrapper around HttpClient.post. Its callback builds a plain ApiResponse and
 * ignores both success and error, so the caller never learns the outcome and nothing retries.
 */
package com.misaza.global.util;

import android.content.Context;

import com.misaza.global.http.ModelCallback;
import com.misaza.global.model.ApiResponse;

import java.util.Map;

/**
 * Sends a request whose reply nobody needs.
 */
public class RequestSender {
    public static void post(Context context, String url, Map<String, Object> params) {
        HttpClient.post(context, url, params, new ModelCallback<ApiResponse>() {
            @Override
            public ApiResponse newModel() {
                return new ApiResponse();
            }

            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onSuccess(ApiResponse model, boolean fromCache) {
            }
        });
    }
}
