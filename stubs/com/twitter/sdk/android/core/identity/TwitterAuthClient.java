/*
 * Stand-in for Twitter Kit's TwitterAuthClient: authorize starts the Twitter sign-in screen for a
 * result (getRequestCode(), the consumer key under EXTRA_CONSUMER_KEY); the result handed to
 * onActivityResult decides: RESULT_OK with EXTRA_TOKEN and EXTRA_SECRET -> success, else failure.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    public static final int REQUEST_CODE = 140;
    public static final String ACTION_AUTHORIZE = "com.twitter.sdk.android.AUTHORIZE";
    public static final String EXTRA_CONSUMER_KEY = "consumer_key";
    /** In the result intent: the user's token and secret, or an error text. */
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_SECRET = "secret";
    public static final String EXTRA_ERROR = "error";

    private Callback<TwitterSession> pending;

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    /**
     * A null activity or callback is not rejected here, unlike Twitter Kit, which throws
     * IllegalArgumentException for either.
     */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        TwitterAuthConfig authConfig = Twitter.getAuthConfig();
        // An uninitialized Twitter reaches the callback as a failure here, unlike Twitter Kit,
        // which throws IllegalStateException.
        if (authConfig == null) {
            callback.failure(new TwitterException("Twitter is not initialized"));
            return;
        }
        pending = callback;
        Intent intent = new Intent(ACTION_AUTHORIZE).putExtra(EXTRA_CONSUMER_KEY, authConfig.getConsumerKey());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = pending;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        pending = null;
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        String secret = data == null ? null : data.getStringExtra(EXTRA_SECRET);
        if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(secret)) {
            callback.success(new Result<>(new TwitterSession(new TwitterAuthToken(token, secret))));
        } else {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            callback.failure(new TwitterException(TextUtils.isEmpty(error)
                    ? (resultCode == Activity.RESULT_CANCELED ? "Authorization canceled" : "Authorization failed")
                    : error));
        }
    }
}
