/*
 * Runs an HttpRequest through a fresh HttpTask built from the client's timeouts and the request's
 * method, URL and params, and follows a single 301 or 302 redirect. The request sits in a field
 * between setRequest and execute, so the two calls must stay paired, as RequestTask does inside a
 * block synchronized on the client.
 */
package com.misaza.global.http;

import java.net.HttpURLConnection;

/**
 * request is one shared field, so a caller holds the client from setRequest through execute.
 */
public class HttpClient {

    public static class ClientBuilder
    {
        int connectTimeout;
        int readTimeout;

        public ClientBuilder()
        {
            super();
            connectTimeout = 0;
            readTimeout = 0;
        }

        public ClientBuilder setConnectTimeout(int connectTimeout)
        {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public HttpClient build()
        {
            return new HttpClient(this);
        }

        public ClientBuilder setReadTimeout(int readTimeout)
        {
            this.readTimeout = readTimeout;
            return this;
        }
    }
    HttpClient(HttpClient.ClientBuilder builder)
    {
        // Zero timeouts left from the builder are replaced with 10000 ms by
        // HttpTask.TaskBuilder.build.
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
    }

    public HttpClient setRequest(HttpRequest request)
    {
        this.request = request;
        return this;
    }

    public HttpResponse execute() throws Exception
    {
        HttpTask task = (new HttpTask.TaskBuilder()).setConnectTimeout(connectTimeout).setReadTimeout(readTimeout).setMethod(request.getMethod()).setUrl(request.getUrl()).setParams(request.getParams()).build();
        HttpResponse response = task.execute();
        // Only one hop is followed: the Location target is stored back into the request and
        // fetched once, and a second redirect is returned as is. A missing Location header gives
        // "", and the task builder then throws IllegalArgumentException.
        if(response.getStatusCode() == HttpURLConnection.HTTP_MOVED_PERM || response.getStatusCode() == HttpURLConnection.HTTP_MOVED_TEMP)
        {
            String tempUrl = response.getHeaders().getHeader("Location");
            request.setUrl(tempUrl);
            task = (new HttpTask.TaskBuilder()).setConnectTimeout(connectTimeout).setReadTimeout(readTimeout).setMethod(request.getMethod()).setUrl(tempUrl).setParams(request.getParams()).build();
            response = task.execute();
        }
        return response;
    }

    private int connectTimeout;
    private int readTimeout;
    private HttpRequest request;
}
