/*
 * Describes one request as a URL, a method and form parameters. RequestBuilder defaults to GET,
 * usePost switches to POST, and build refuses a null URL. HttpClient reads these fields when it
 * builds an HttpTask and rewrites the URL when it follows a redirect.
 */
package com.misaza.global.http;

public class HttpRequest {
    public static class RequestBuilder {
        Headers headers;
        String method;
        FormParams params;
        String url;


        public RequestBuilder() {
            super();
            // HttpTask matches the method case-insensitively against "GET" and "POST" and throws
            // for any other value.
            method = "GET";
            headers = new Headers.HeadersBuilder().build();
        }
        public RequestBuilder setParams(FormParams params) {
            this.params = params;
            return this;
        }
        public RequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }
        public HttpRequest build() {
            if (url == null) {
                throw new IllegalStateException("url == null");
            }

            return new HttpRequest(this);
        }
        public RequestBuilder usePost() {
            method = "POST";
            return this;
        }
    }
    private String url;
    private String method;
    private FormParams params;
    HttpRequest(RequestBuilder builder) {
        super();
        this.url = builder.url;
        this.method = builder.method;
        this.params = builder.params;
        Headers headers = builder.headers;
    }
    public String getMethod() {
        return method;
    }
    public void setHeaders(Headers headers) {
    }
    /**
     * Called by HttpClient.execute with the Location of a redirect.
     */
    public void setUrl(String url) {
        this.url = url;
    }
    public FormParams getParams() {
        return params;
    }
    public String getUrl() {
        return url;
    }
}
