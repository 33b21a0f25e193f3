/*
 * Stand-in for the Facebook SDK's LoginManager: a login starts the Facebook login screen for a
 * result (REQUEST_CODE); the result handed back to CallbackManager.onActivityResult decides the
 * callback: an EXTRA_ERROR text -> onError, RESULT_OK with an EXTRA_TOKEN -> onSuccess (and the
 * token becomes the current AccessToken), otherwise onCancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 0xface;
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    /** Permissions asked for, in the started intent (a String ArrayList). */
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_PUBLISH = "publish";
    /** In the result intent: the access token, or an error text. */
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_ERROR = "error";

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(token)) {
                    // A null expiry means this token never expires, while real login tokens carry
                    // an expiry date.
                    AccessToken accessToken = new AccessToken(token, null);
                    AccessToken.setCurrentAccessToken(accessToken);
                    callback.onSuccess(new LoginResult(accessToken));
                } else if (resultCode == Activity.RESULT_OK) {
                    callback.onError(new FacebookException("No access token in the login result"));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        startLogin(activity, permissions, false);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        startLogin(activity, permissions, true);
    }

    private void startLogin(Activity activity, Collection<String> permissions, boolean publish) {
        Intent intent = new Intent(ACTION_LOGIN)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions))
                .putExtra(EXTRA_PUBLISH, publish);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        // This clears only the token, whereas the real logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
