/*
 * Declares an empty Handle interface nested inside an otherwise empty class.
 */
package com.misaza.global.http;

/**
 * What HttpUtils.doRequest would hand back for a request; it hands back none.
 */
public class RequestCall {
    public interface Handle {
    }
}
