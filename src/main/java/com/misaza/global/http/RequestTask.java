/*
 * Runnable that performs one doRequest. It builds a POST to the URL with the parameters in its
 * query string, runs it through the shared client and passes a ResponseHandler to
 * ClickThrottle.post.
 */
package com.misaza.global.http;

import android.content.Context;

import com.misaza.global.util.AppLogger;
import com.misaza.global.util.ClickThrottle;

class RequestTask implements Runnable {
    final String url;
    final String params;
    final Context context;
    final ResultCallback callback;

    RequestTask(HttpUtils httpUtils, String url, String params, Context context, ResultCallback<?> callback) {
        super();
        this.url = url;
        this.params = params;
        this.context = context;
        this.callback = callback;
    }

    @Override public void run() {
        AppLogger.info("HttpUtils", "doRequest execute");
        // The parameters go into the URL, not the body: url "U" with params "a=1&b=2" gives
        // "U?a=1&b=2", and an empty params string leaves a trailing "?".
        String fullUrl = this.url + "?";
        fullUrl = fullUrl + this.params;
        String key = fullUrl + " [key:" + System.currentTimeMillis() + "]";
        AppLogger.info("HttpUtils", "doRequest[" + key + "]");
        FormParams.FormParamsBuilder formParams = new FormParams.FormParamsBuilder();
        // The form parameters are empty, so HttpTask writes no POST body.
        HttpRequest request = new HttpRequest.RequestBuilder().setUrl(fullUrl).setParams(formParams.build()).usePost().build();
        HttpUtils.applyDefaultHeaders();
        if(HttpUtils.headers != null && !HttpUtils.headers.isEmpty()) {
            request.setHeaders(new Headers.HeadersBuilder().addAll(HttpUtils.headers).build());
        }

        try {
            // On an exception the callback gets onError(-1003, "") through a null response.
            HttpResponse response;
            // Holding the client's lock keeps another task from replacing its shared request
            // between setRequest and execute. If init never ran, client is null and this throws
            // NullPointerException, which the catch turns into the -1003 path.
            synchronized(HttpUtils.client) {
                response = HttpUtils.client.setRequest(request).execute();
            }
            AppLogger.info("HttpUtils", "doRequest response:" + response.getBodyString());
            ClickThrottle.post(this.context, new ResponseHandler(this, response));
        }
        catch(Exception e) {
            AppLogger.warn("HttpUtils", "doRequest execute Exception:" + e.getMessage());
            e.printStackTrace();
            ClickThrottle.post(this.context, new ResponseHandler(this, null));
        }
    }
}
