/*
 * Stand-in for Twitter Kit's Twitter: keeps the config initialize is given, which
 * TwitterAuthClient needs.
 */
package com.twitter.sdk.android.core;

import android.util.Log;

public final class Twitter {
    private static TwitterConfig config;

    private Twitter() {
    }

    public static synchronized void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
        if (config.logger != null) {
            config.logger.log(Log.DEBUG, "Twitter", "initialized, debug=" + config.debug);
        }
    }

    /** The consumer key and secret of the initialised config, or null before initialize. */
    public static synchronized TwitterAuthConfig getAuthConfig() {
        return config == null ? null : config.authConfig;
    }
}
