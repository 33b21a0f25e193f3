/*
 * Shares images, videos and links to Facebook through the Facebook SDK, using one lazily created
 * instance. Each share first builds a result callback, and building it initializes the SDK from
 * the FB_APP_ID entry of SdkSession's third-party config. The share then uses ShareDialog when it
 * can show that content type, or ShareApi otherwise; images and videos log in first in the
 * ShareApi case. Dialog and login results arrive through the shared CallbackManager, so the host
 * activity must forward onActivityResult. The listener gets true only on success, and false on
 * cancel or error.
 */
package com.misaza.global.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.misaza.global.FBShareListener;
import com.misaza.global.session.SdkSession;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FacebookShare {
    /**
     * Created by getInstance; the constructor ignores its context.
     */
    static FacebookShare instance;

    /**
     * Pool sizes scale with the core count. With 4 cores there are 5 core threads and at most 9,
     * and extra threads stop after 1 idle second.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * Holds at most 128 tasks. ThreadPoolExecutor starts threads beyond the core count only when
     * this queue is full. Once both the threads and the queue are full, it rejects tasks with
     * RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(128);

    /**
     * init hands this pool to the Facebook SDK as its executor.
     */
    public static final Executor executor = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAX_POOL_SIZE, 1, TimeUnit.SECONDS,
            workQueue);

    private boolean initialized = false;
    /**
     * Null until init succeeds. After that, it is shared by every share dialog and by the login
     * callback.
     */
    private CallbackManager callbackManager;

    private FacebookShare(Context context) {
    }

    /**
     * Initializing here means share methods need no separate init call. The returned callback logs
     * every outcome before notifying the listener.
     */
    private FacebookCallback<Sharer.Result> createCallback(final Context context, final FBShareListener shareListener) {
        this.initIfNeeded(context);

        return new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                AppLogger.info("facebook linkShare success:" + result.toString());
                if (shareListener != null) {
                    shareListener.onShareCallBack(true);
                }
            }

            @Override
            public void onCancel() {
                AppLogger.info("facebook linkShare cancel");
                if (shareListener != null) {
                    shareListener.onShareCallBack(false);
                }
            }

            @Override
            public void onError(FacebookException error) {
                AppLogger.info("facebook linkShare error:" + error.toString());
                if (shareListener != null) {
                    shareListener.onShareCallBack(false);
                }
            }
        };
    }

    /**
     * Runs the share at once when an access token exists. Otherwise it registers a login callback
     * and starts a publish-permission login with an empty permission list. The share runs only
     * after a successful login; cancel or error reports false. The login result comes back through
     * onActivityResult.
     */
    private void loginThen(final Activity activity, final Runnable runnable, final FBShareListener shareListener) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            LoginManager loginManager = LoginManager.getInstance();
            loginManager.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        runnable.run();
                    }

                    @Override
                    public void onCancel() {
                        if (shareListener != null) {
                            shareListener.onShareCallBack(false);
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        if (shareListener != null) {
                            shareListener.onShareCallBack(false);
                        }
                    }
                });
            // login permission
            loginManager.logInWithPublishPermissions(activity, new ArrayList<String>());
        } else {
            runnable.run();
        }
    }

    private void initIfNeeded(Context context) {
        if (initialized) return;
        this.init(context, null);
    }

    /**
     * Initializes only when FB_APP_ID is present. Otherwise initialized stays false and the next
     * share tries again.
     */
    private void init(Context context, Bundle extras) {
        if ( !initialized ) {
            String appId = (String) SdkSession.getInstance().getThirdConfig().get("FB_APP_ID");
            if (isConfigured() && appId != null) {
                // The executor and app id are set before sdkInitialize so the SDK starts with
                // them.
                FacebookSdk.setExecutor(executor);
                FacebookSdk.setApplicationId(appId);
                FacebookSdk.sdkInitialize(context.getApplicationContext());
                AppLogger.info("appId :" + FacebookSdk.getApplicationId());

                callbackManager = CallbackManager.Factory.create();
                // Clears any existing Facebook login once at startup. The first share that falls
                // back to ShareApi therefore goes through loginThen.
                LoginManager.getInstance().logOut();

                initialized = true;
            }
        }
    }

    /**
     * True whenever the config has an FB_APP_ID entry, whether or not init has run.
     */
    public static boolean isConfigured() {
        return SdkSession.getInstance().getThirdConfig().get("FB_APP_ID") != null;
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized FacebookShare getInstance(Context context) {
        if (instance == null) {
            instance = new FacebookShare(context);
        }
        return instance;
    }

    /**
     * The host activity must call this from its own onActivityResult, or dialog and login
     * callbacks never fire. The catch also absorbs the NullPointerException raised when init never
     * succeeded and callbackManager is still null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareImage(final Activity activity, final Bitmap bitmap, final FBShareListener shareListener) {
        final FacebookCallback<Sharer.Result> callback = createCallback(activity, shareListener);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(bitmap)
                        .build();

                ShareDialog shareDialog = new ShareDialog(activity);
                shareDialog.registerCallback(callbackManager, callback);
                SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
                // Checked again inside run because the runnable may run after a login, and the
                // result here picks dialog or ShareApi.
                if (ShareDialog.canShow(SharePhotoContent.class)) {
                    shareDialog.show(content);
                } else {
                    ShareApi.share(content, callback);
                }
            }
        };

        // If the dialog can show photos, the share happens at once. Otherwise loginThen runs
        // first, and the runnable then reaches ShareApi.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            runnable.run();
        } else {
            // need login
            this.loginThen(activity, runnable, shareListener);
        }
    }

    public void shareVideo(final Activity activity, final Uri uri, final FBShareListener shareListener) {
        final FacebookCallback<Sharer.Result> callback = createCallback(activity, shareListener);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ShareVideo video = new ShareVideo.Builder()
                        .setLocalUrl(uri)
                        .build();
                ShareVideoContent content = new ShareVideoContent.Builder()
                        .setVideo(video)
                        .build();

                if (ShareDialog.canShow(ShareVideoContent.class)) {
                    ShareDialog shareDialog = new ShareDialog(activity);
                    shareDialog.registerCallback(callbackManager, callback);
                    shareDialog.show(content);
                } else {
                    ShareApi.share(content, callback);
                }
            }
        };

        // Same order as shareImage, except that the dialog is only built when it will be shown.
        if (ShareDialog.canShow(ShareVideoContent.class)) {
            runnable.run();
        } else {
            // need login
            this.loginThen(activity, runnable, shareListener);
        }
    }

    /**
     * Unlike images and videos, links skip the login step and go straight to the dialog or
     * ShareApi.
     */
    public void shareLink(final Activity activity, String streamUrl, String title, String desc, String thumbnailUrl, final FBShareListener shareListener) {
        final FacebookCallback<Sharer.Result> callback = createCallback(activity, shareListener);
        ShareLinkContent content = new ShareLinkContent.Builder()
            .setContentTitle(title)
            .setContentDescription(desc)
            .setContentUrl(Uri.parse(streamUrl))
            .setImageUrl(Uri.parse(thumbnailUrl))
            .build();

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareDialog shareDialog = new ShareDialog(activity);
            shareDialog.registerCallback(callbackManager, callback);
            shareDialog.show(content);
        } else {
            ShareApi.share(content, callback);
        }
    }
}
