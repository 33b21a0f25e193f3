/*
 * Stand-in for Twitter Kit's Callback: how an authorization's outcome is told.
 */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
