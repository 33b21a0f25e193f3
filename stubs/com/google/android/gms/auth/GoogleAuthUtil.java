/*
 * Stand-in for Google Play services' GoogleAuthUtil: getToken gives an OAuth token for a Google
 * account, here "gtoken-" followed by the account name, so one account always gets one token.
 */
package com.google.android.gms.auth;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    public static final String TOKEN_PREFIX = "gtoken-";

    private GoogleAuthUtil() {
    }

    /**
     * This works on any thread, whereas the real getToken throws IllegalStateException on the main
     * thread.
     */
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        if (TextUtils.isEmpty(accountName)) {
            throw new GoogleAuthException("BadUsername");
        }
        if (scope == null || !scope.startsWith("oauth2:")) {
            throw new GoogleAuthException("Unknown scope " + scope);
        }
        return TOKEN_PREFIX + accountName;
    }
}
