/*
 * Stand-in for AGConnect's LazyInputStream: a stream that is opened only when the config reads
 * it (get may answer null when there is nothing to read).
 */
package com.huawei.agconnect.config;

import android.content.Context;

import java.io.InputStream;

public abstract class LazyInputStream {
    final Context context;

    public LazyInputStream(Context context) {
        this.context = context;
    }

    public abstract InputStream get(Context context);
}
