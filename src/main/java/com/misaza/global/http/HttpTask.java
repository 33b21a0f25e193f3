/*
 * Performs one blocking HTTP or HTTPS exchange with HttpURLConnection. TaskBuilder checks the URL
 * scheme, appends the form parameters to the query for GET and fills in default timeouts. POST
 * sends the parameters as a form-urlencoded body instead. execute then runs doHttp or doHttps
 * according to the scheme and wraps the status, headers and fully read body in an HttpResponse.
 * Each connection is opened, read to the end and disconnected within that one call.
 */
package com.misaza.global.http;

import android.text.TextUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class HttpTask {
    public static class TaskBuilder {
        int connectTimeout;
        Headers requestHeaders;
        int readTimeout;
        String method;
        /**
         * Set by checkScheme during build, not by callers.
         */
        boolean useHttps;
        String url;
        FormParams params;

        public TaskBuilder() {
            super();
            this.connectTimeout = 0;
            this.readTimeout = 0;
            this.useHttps = false;
        }

        private boolean checkScheme() {
            if(this.url.regionMatches(true, 0, "http:", 0, "http:".length())) {
                this.useHttps = false;
            }
            else if(this.url.regionMatches(true, 0, "https:", 0, "https:".length())) {
                this.useHttps = true;
            }
            else {
                return false;
            }

            return true;
        }

        /**
         * Adds the encoded parameters to the URL, using "&" when a query already exists: "U" with
         * {a=1} becomes "U?a=1", and "U?x=2" becomes "U?x=2&a=1". Nothing is added for null or
         * empty params.
         */
        private void appendParams() {
            if(this.params != null) {
                if(this.params.getParams().size() > 0) {
                    String separator;
                    if(this.url.contains("?")) {
                        separator = "&";
                    }
                    else {
                        separator = "?";
                    }

                    this.url += separator;
                    this.url += this.params.toString();
                }
            }
        }

        public TaskBuilder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public TaskBuilder setParams(FormParams formParams) {
            this.params = formParams;
            return this;
        }

        public TaskBuilder setMethod(String method) {
            this.method = method;
            return this;
        }

        /**
         * Checks run in order: the URL must be non-empty and then have a known scheme. The method
         * must already be set, because it is compared with no default, so a null method throws
         * NullPointerException. Timeouts of zero or less become 10000 ms.
         */
        public HttpTask build() {
            if(TextUtils.isEmpty(this.url)) {
                throw new IllegalArgumentException("url不能为空");
            }

            if(!this.checkScheme()) {
                throw new IllegalArgumentException("url不合法:" + this.url);
            }

            // Only GET moves the parameters into the URL; POST keeps them for the body.
            if(this.method.equalsIgnoreCase("GET")) {
                this.appendParams();
            }

            if(this.connectTimeout <= 0) {
                this.connectTimeout = 10000;
            }

            if(this.readTimeout <= 0) {
                this.readTimeout = 10000;
            }

            return new HttpTask(this);
        }

        public TaskBuilder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public TaskBuilder setUrl(String url) {
            this.url = url;
            return this;
        }
    }

    /**
     * The response fields are filled by doHttp or doHttps and read back by execute.
     */
    private FormParams params;
    private InputStream responseStream;
    private int readTimeout;
    private boolean useHttps;
    private String url;
    private Headers requestHeaders;
    private int responseCode;
    private String method;
    private byte[] responseBody;
    private int connectTimeout;
    private Headers responseHeaders;

    HttpTask(TaskBuilder taskBuilder) {
        super();
        this.url = taskBuilder.url;
        this.method = taskBuilder.method;
        this.params = taskBuilder.params;
        this.connectTimeout = taskBuilder.connectTimeout;
        this.readTimeout = taskBuilder.readTimeout;
        this.useHttps = taskBuilder.useHttps;
        this.requestHeaders = taskBuilder.requestHeaders;
    }

    /**
     * Plain HTTP path. Request headers are copied first and then the method is set. The status,
     * headers and body are all read before the finally block disconnects, so the returned bytes
     * stay valid afterwards.
     */
    private void doHttp() throws Exception {
        OutputStream stream = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection)new URL(this.url).openConnection();
            connection.setConnectTimeout(this.connectTimeout);
            connection.setReadTimeout(this.readTimeout);
            if(this.requestHeaders != null && this.requestHeaders.getHeaders() != null) {
                for(String name : this.requestHeaders.getHeaders().keySet()) {
                    // Several values for one name are sent as one property joined with ";".
                    connection.setRequestProperty(name, this.requestHeaders.getHeader(name));
                }
            }

            // The comparison is case-insensitive, so "post" works; anything other than POST or GET
            // throws IllegalArgumentException before the request is sent.
            if(this.method.equalsIgnoreCase("POST")) {
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                // An empty parameter map sends no body and no Content-Length. This is the case for
                // RequestTask's POST, whose parameters travel in the URL.
                if(this.params != null && this.params.params != null && this.params.params.size() > 0) {
                    // Content-Length is the byte count of the UTF-8 text, not its character count;
                    // URL-encoded text is ASCII, so the two agree.
                    byte[] body = this.params.toString().getBytes("UTF-8");
                    connection.setRequestProperty("Content-Length", Integer.toString(body.length));
                    stream = connection.getOutputStream();
                    stream.write(body);
                    stream.flush();
                }
            }
            else {
                if(!this.method.equalsIgnoreCase("GET")) {
                    throw new IllegalArgumentException("unsupported http method:" + this.method);
                }

                connection.setRequestMethod("GET");
            }

            // getResponseCode sends the request. For 4xx and 5xx statuses,
            // HttpURLConnection.getInputStream throws IOException, so those responses surface as
            // exceptions from execute, which RequestTask hands on as onError(-1003).
            this.responseCode = connection.getResponseCode();
            this.responseStream = connection.getInputStream();
            // The headers are copied into a case-sensitive HashMap, so a later lookup must use the
            // exact name the connection reports.
            this.responseHeaders = new Headers.HeadersBuilder().addAll(connection.getHeaderFields()).build();
            // This is an exact, case-sensitive match on "gzip"; any other encoding is read raw.
            if(this.responseStream != null && "gzip".equals(connection.getContentEncoding())) {
                this.responseStream = new GZIPInputStream(this.responseStream);
            }

            // Reads to the end of the stream; StreamUtils.readBytes does not close it, and the
            // finally block does.
            this.responseBody = StreamUtils.readBytes(this.responseStream);
        }
        finally {
            // Each cleanup step swallows its own exception, so a failing close never hides the
            // exception thrown in the try block.
            if(connection != null) {
                try {
                    connection.disconnect();
                }
                catch(Exception e) {
                }
            }

            if(stream != null) {
                try {
                    stream.close();
                }
                catch(Exception e) {
                }
            }

            try {
                if(this.responseStream != null) {
                    this.responseStream.close();
                }
            }
            catch(Exception e) {
            }
        }
    }

    /**
     * Same flow as doHttp, over HttpsURLConnection with its own socket factory and hostname check.
     */
    private void doHttps() throws Exception {
        OutputStream stream = null;
        HttpsURLConnection connection = null;
        try {
            // default trust managers, so the server certificate is verified
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // Passing null for the key managers and the random source leaves those to the platform
            // defaults as well.
            sslContext.init(null, null, null);
            connection = (HttpsURLConnection)new URL(this.url).openConnection();
            connection.setSSLSocketFactory(sslContext.getSocketFactory());
            // The strict verifier requires the certificate name to match the host, with a wildcard
            // covering only one label.
            connection.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            connection.setConnectTimeout(this.connectTimeout);
            connection.setReadTimeout(this.readTimeout);
            if(this.requestHeaders != null && this.requestHeaders.getHeaders() != null) {
                for(String name : this.requestHeaders.getHeaders().keySet()) {
                    connection.setRequestProperty(name, this.requestHeaders.getHeader(name));
                }
            }

            if(this.method.equalsIgnoreCase("POST")) {
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                if(this.params != null && this.params.params != null && this.params.params.size() > 0) {
                    byte[] body = this.params.toString().getBytes("UTF-8");
                    connection.setRequestProperty("Content-Length", Integer.toString(body.length));
                    stream = connection.getOutputStream();
                    stream.write(body);
                    stream.flush();
                }
            }
            else {
                if(!this.method.equalsIgnoreCase("GET")) {
                    throw new IllegalArgumentException("unsupported http method:" + this.method);
                }

                connection.setRequestMethod("GET");
            }

            this.responseCode = connection.getResponseCode();
            this.responseStream = connection.getInputStream();
            this.responseHeaders = new Headers.HeadersBuilder().addAll(connection.getHeaderFields()).build();
            if(this.responseStream != null && "gzip".equals(connection.getContentEncoding())) {
                this.responseStream = new GZIPInputStream(this.responseStream);
            }

            this.responseBody = StreamUtils.readBytes(this.responseStream);
        }
        finally {
            if(connection != null) {
                try {
                    connection.disconnect();
                }
                catch(Exception e) {
                }
            }

            if(stream != null) {
                try {
                    stream.close();
                }
                catch(Exception e) {
                }
            }

            try {
                if(this.responseStream != null) {
                    this.responseStream.close();
                }
            }
            catch(Exception e) {
            }
        }
    }

    /**
     * Picks the connection type fixed at build time; an exception from the exchange propagates,
     * and no response is built.
     */
    public HttpResponse execute() throws Exception {
        if(this.useHttps) {
            this.doHttps();
        }
        else {
            this.doHttp();
        }

        return new HttpResponse.ResponseBuilder().setStatusCode(this.responseCode).setBody(this.responseBody).setHeaders(this.responseHeaders).build();
    }
}
