/*
 * Wraps a map from header name to a list of values; HeadersBuilder fills it, and getHeader
 * flattens one name's values into a single string, which is how HttpTask sets request properties.
 */
package com.misaza.global.http;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Headers {
    private HashMap<String, List<String>> headers;
    Headers(HeadersBuilder builder) {
        super();
        this.headers = builder.headers;
    }

    /**
     * Names match case-sensitively; values are joined with ";", so ["a", "b"] gives "a;b", and a
     * missing name or a null list gives "".
     */
    public String getHeader(String field) {
        StringBuilder w = new StringBuilder();
        if (headers != null && headers.containsKey(field) && headers.get(field) != null) {
            for (int i = 0; i < headers.get(field).size(); i++) {
                String item = headers.get(field).get(i);
                w.append(item);
                if (i < headers.get(field).size() - 1) {
                    w.append(";");
                }
            }
        }

        return w.toString();
    }

    public HashMap<String, List<String>> getHeaders() {
        return headers;
    }

    public static class HeadersBuilder {
        HashMap<String, List<String>> headers;
        public HeadersBuilder() {
            super();
            headers = new HashMap<>();
        }
        /**
         * Copies the list references, not the lists themselves; a key already present is replaced.
         */
        public HeadersBuilder addAll(Map<String, List<String>> headers) {
            for (String key : headers.keySet()) {
                this.headers.put(key, headers.get(key));
            }

            return this;
        }
        public Headers build() {
            return new Headers(this);
        }
    }
}
