/*
 * Stand-in for the Facebook SDK's FacebookSdk: keeps the application id, the application context
 * and the executor it is given.
 */
package com.facebook;

import android.content.Context;

import java.util.concurrent.Executor;

public final class FacebookSdk {
    private static String applicationId;
    private static Context applicationContext;
    private static Executor executor;

    private FacebookSdk() {
    }

    public static synchronized void setApplicationId(String id) {
        applicationId = id;
    }

    public static synchronized String getApplicationId() {
        return applicationId;
    }

    public static synchronized void sdkInitialize(Context context) {
        // This keeps only the context, whereas the real SDK's sdkInitialize also reads the app id
        // from the manifest.
        applicationContext = context.getApplicationContext();
    }

    public static synchronized void setExecutor(Executor e) {
        executor = e;
    }
}
