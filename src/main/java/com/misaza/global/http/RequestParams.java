/*
 * Configuration handed to HttpUtils.init: a context plus a copy of the builder's string
 * parameters. The builder requires a non-null context, and its build sets a 10000 ms timeout and a
 * cache directory.
 */
package com.misaza.global.http;

import android.content.Context;

import com.misaza.global.config.StoragePaths;
import com.misaza.global.util.ArgChecker;
import com.misaza.global.util.LinkTextHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class RequestParams {
    public static class ParamsBuilder {
        int timeout;
        String cacheDir;
        final Map<String, String> params;
        Context context;

        public ParamsBuilder(Context context) {
            super();
            this.params = new HashMap<String, String>();
            this.context = ArgChecker.checkNotNull(context, "mContext");
        }

        private void applyDefaults() {
            this.timeout = 10000;
            // Only an empty cacheDir is replaced, by the storage cache path with a trailing
            // separator; timeout is overwritten on every build.
            if(LinkTextHelper.isEmptyText(this.cacheDir)) {
                this.cacheDir = StoragePaths.getCacheDir(this.context) + File.separator;
            }
        }

        public RequestParams build() {
            this.applyDefaults();
            return new RequestParams(this);
        }
    }

    final Map<String, String> params;
    final Context context;
    private RequestParams(ParamsBuilder builder) {
        super();
        this.params = new HashMap<String, String>();
        this.context = builder.context;
        int timeout = builder.timeout;
        // The map is copied, so later changes to the builder's map do not reach this object.
        this.params.putAll(builder.params);
        String cacheDir = builder.cacheDir;
    }
}
