/*
 * Fixed storage locations: an "hgsdk" folder on external storage, a log folder beneath it, and the
 * app cache directory taken from the context passed in.
 */
package com.misaza.global.config;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class StoragePaths {
    public static final String sdkDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "hgsdk" + File.separator;

    public static String logDir = StoragePaths.sdkDir + File.separator + "log" + File.separator;

    public static String sdkName = "hgsdk";

    public static String getCacheDir(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }
}
