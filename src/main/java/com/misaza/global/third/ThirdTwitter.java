/*
 * Handles Twitter login. configure reads TWITTER_KEY and TWITTER_SECRET from the params map and
 * initializes the Twitter SDK with them. login then runs TwitterAuthClient.authorize on the
 * activity and reports the token and secret through PayOrderCallback in a PayExtras. configure
 * must run before login, as ThirdFactory does right after construction, and the host must forward
 * onActivityResult so authorize can finish.
 */
package com.misaza.global.third;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.misaza.global.third.data.PayExtras;
import com.misaza.global.third.listener.PayOrderCallback;
import com.misaza.global.util.AppLogger;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.Map;

/**
 * 推特
 *
 */
public class ThirdTwitter extends BaseThird {
    private static final String TAG = ThirdTwitter.class.getName();
    /**
     * Created on the first login and reused after that; until then it is null and activity results
     * are not routed anywhere.
     */
    private TwitterAuthClient authClient;
    private String consumerSecret;
    private String consumerKey;

    public ThirdTwitter(Activity activity) {
        super(activity);
    }

    /**
     * The base handler always runs first; only the request code owned by the auth client is then
     * passed on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (authClient != null && requestCode == authClient.getRequestCode()) {
            authClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void login( final PayOrderCallback listener) {
        // Both credentials are set only in configure. If configure returned early or never ran,
        // login fails at once without touching the SDK, and a null listener simply hears nothing.
        if (TextUtils.isEmpty(consumerKey) || TextUtils.isEmpty(consumerSecret)) {
            if (listener != null) {
                listener.onLoginError(getType(), "No config Twitter ConsumerKey or ConsumerSecret");
            }
            return;
        }

        if (authClient == null) {
            authClient = new TwitterAuthClient();
        }

        authClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // The access token goes into PayExtras through setToken, and the secret goes under
                // the tokenSecret key, so both must be read back from there.
                TwitterAuthToken authToken = result.data.getAuthToken();
                String token = authToken.token;
                String secret = authToken.secret;
                AppLogger.info(TAG, "Authorize success");

                if (listener != null) {
                    PayExtras extras = new PayExtras(getType());
                    extras.setToken(token);
                    extras.put("tokenSecret", secret);
                    listener.onLoginSuccess(getType(), extras);
                }
            }


            @Override
            public void failure(TwitterException exception) {
                AppLogger.info(TAG, "Authorize failure error:" + exception.getMessage());
                if (listener != null) {
                    listener.onLoginError(getType(), exception.getMessage());
                }
            }
        });
    }

    @Override
    void configure( Map<String, Object> params) {
        // A null map leaves both credentials unset, so a later login reports the missing
        // configuration error.
        if (params == null) return;

        consumerKey = (String) params.get("TWITTER_KEY");
        if (TextUtils.isEmpty(consumerKey)) {
            AppLogger.warn("未配置[TWITTER_KEY]");
            return;
        }
        // The secret is read only after the key is present; when the key is missing,
        // consumerSecret keeps its earlier value, which is null on a new instance.
        consumerSecret = (String) params.get("TWITTER_SECRET");
        if (TextUtils.isEmpty(consumerSecret)) {
            AppLogger.warn("未配置[TWITTER_SECRET]");
            return;
        }

                TwitterConfig config = new TwitterConfig.Builder(activity)                                           .logger(new DefaultLogger(Log.DEBUG))
                                                  .twitterAuthConfig(   new TwitterAuthConfig(consumerKey, consumerSecret) )
                                                  .debug(false).build();


        // Initialization is the final step and is reached only when both values are non-empty, so
        // an incomplete configuration never initializes the SDK.
        Twitter.initialize(config);
    }

    public ThirdType getType() {
        return ThirdType.TWITTER;
    }

}
