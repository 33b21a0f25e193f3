/*
 * Stand-in for the Facebook SDK's ShareApi (sharing without the share screen): there is no Graph
 * API here, so every share reports an error.
 */
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

public final class ShareApi {
    private ShareApi() {
    }

    public static void share(ShareContent content, FacebookCallback<Sharer.Result> callback) {
        if (callback != null) {
            callback.onError(new FacebookException("Sharing without the share dialog is not available"));
        }
    }
}
