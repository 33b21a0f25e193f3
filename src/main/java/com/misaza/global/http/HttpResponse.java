/*
 * Carries the status code, headers and raw body bytes that HttpTask.execute collected, and decodes
 * the body to text on demand.
 */
package com.misaza.global.http;

import android.util.Log;

import java.net.HttpURLConnection;

public class HttpResponse {
    public static class ResponseBuilder {
        byte[] body;
        Headers headers;
        int statusCode;

        public ResponseBuilder() {
            super();
            // -1 marks a status that was never set.
            this.statusCode = -1;
        }
        public ResponseBuilder setStatusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }
        public ResponseBuilder setHeaders(Headers headers) {
            this.headers = headers;
            return this;
        }

        public ResponseBuilder setBody(byte[] body) {
            this.body = body;
            return this;
        }
        public HttpResponse build() {
            return new HttpResponse(this);
        }
    }
    private byte[] body;
    private Headers headers;
    private int statusCode;
    HttpResponse(ResponseBuilder builder) {
        super();
        statusCode = builder.statusCode;
        body = builder.body;
        headers = builder.headers;
    }
    /**
     * Decodes the body as UTF-8 line by line through StreamUtils, so "a\r\nb" comes back as
     * "a\nb\n"; a null body makes the decoder throw, which is swallowed and gives "".
     */
    public String getBodyString() {
        String result = "";
        try {
            Log.d("http", "HttpResponse:" + StreamUtils.readUtf8Bytes(body));
            result = StreamUtils.readUtf8Bytes(body);
        } catch (Exception e) {
        }
        return result;
    }
    public Headers getHeaders() {
        return headers;
    }
    public int getStatusCode() {
        return statusCode;
    }
    /**
     * Only 200 counts, so 204 or any other 2xx is treated as a failure by ResponseHandler.
     */
    public boolean isSuccess() {
        return statusCode == HttpURLConnection.HTTP_OK;
    }
}
