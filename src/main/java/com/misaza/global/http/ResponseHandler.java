/*
 * Turns the outcome of a RequestTask into a callback: onSuccess with a parsed model for status
 * 200, and onError with a code for failures.
 */
package com.misaza.global.http;

import com.misaza.global.R;
import com.misaza.global.util.AppLogger;
import com.misaza.global.util.NetworkUtils;
import com.misaza.global.util.ResourceIds;

class ResponseHandler implements Runnable {
    final RequestTask requestTask;
    final HttpResponse response;

    ResponseHandler(RequestTask requestTask, HttpResponse response) {
        super();
        this.requestTask = requestTask;
        this.response = response;
    }

    @Override  // java.lang.Runnable
    public void run() {
        String message = null;
        BaseModel model;
        boolean connected;
        try {
            if(this.response != null) {
                // newModel, parseJson and onSuccess share the outer try, so a null model, bad JSON
                // or an exception in onSuccess is only logged, and the caller hears nothing.
                if(this.response.isSuccess()) {
                    AppLogger.info("HttpUtils", "doRequest success");
                    model = this.requestTask.callback.newModel();
                    model.parseJson(this.response.getBodyString());
                    // fromCache is false because every model here comes from the network.
                    this.requestTask.callback.onSuccess(model, false);
                }
                else {
                    AppLogger.info("HttpUtils", "doRequest failed");
                    // A status other than 200 that still had a readable body lands here; for
                    // example 204 is reported as onError(204, message) when the network is
                    // connected.
                    if(this.requestTask.context != null) {
                        connected = NetworkUtils.isNetworkConnected(this.requestTask.context);
                        try {
                            // message stays null if the string lookup throws; the error callback
                            // is still made.
                            message = this.requestTask.context.getString(ResourceIds.getId(this.requestTask.context, R.string.network_connection_fails));
                        }
                        catch(Throwable e) {
                            e.printStackTrace();
                        }

                        // A missing connection takes precedence over the status code: -1002 is
                        // reported instead.
                        if(!connected) {
                            AppLogger.info("HttpUtils", "doRequest failed...network not connected");
                            this.requestTask.callback.onError(-1002, message);
                        }
                        else {
                            AppLogger.info("HttpUtils", "doRequest failed code:" + this.response.getStatusCode());
                            this.requestTask.callback.onError(this.response.getStatusCode(), message);
                        }
                    }
                    else {
                        // Without a context, no callback is made at all.
                        AppLogger.warn("HttpUtils", "doRequest failed...context is null error");
                    }
                }
            }
            else {
                AppLogger.info("HttpUtils", "doRequest failed...response is null error");
                // A null response means the exchange threw; -1003 with an empty message is sent
                // without checking the network.
                this.requestTask.callback.onError(-1003, "");
            }
        }
        catch(Exception e) {
            AppLogger.warn("HttpUtils", "doRequest Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }
}
