/*
 * Stand-in for the Facebook SDK's ShareDialog: show starts the Facebook share screen for a result
 * (REQUEST_CODE, the content under EXTRA_CONTENT); the result handed back to
 * CallbackManager.onActivityResult decides the callback: an EXTRA_ERROR text -> onError,
 * RESULT_OK -> onSuccess (post id from EXTRA_POST_ID), otherwise onCancel.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    public static final int REQUEST_CODE = 0xfacf;
    public static final String ACTION_SHARE = "com.facebook.share.SHARE";
    public static final String EXTRA_CONTENT_TYPE = "content_type";
    public static final String EXTRA_CONTENT = "content";
    /** In the result intent: the post id, or an error text. */
    public static final String EXTRA_POST_ID = "post_id";
    public static final String EXTRA_ERROR = "error";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        // This is always true here, while the real SDK answers by content type; photo and video
        // shares need the Facebook app installed.
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra(EXTRA_POST_ID)));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE)
                .putExtra(EXTRA_CONTENT_TYPE, content.getClass().getSimpleName())
                .putExtra(EXTRA_CONTENT, content.toBundle());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
