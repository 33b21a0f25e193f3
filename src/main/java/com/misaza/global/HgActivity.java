/*
 * Hosts the SDK's login, bind and pay screens in one Activity, choosing what to show from the
 * integer "type" extra it was started with, plus an optional Parcelable "data" or int "third"
 * extra. The static start helpers build that intent and launch it on the main thread. onCreate
 * reads the extras and either shows a dialog through DialogManager, shows a layout through
 * LayoutManager, or calls a LoginFlow method. Every lifecycle callback is forwarded in the same
 * order to DialogManager, ThirdController and LayoutManager. onDestroy then calls SdkSession
 * depending on the type.
 */
package com.misaza.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.Toast;

import com.misaza.global.login.LoginFlow;
import com.misaza.global.session.SdkSession;
import com.misaza.global.third.ThirdController;
import com.misaza.global.ui.dialog.AlreadyRelatedDialog;
import com.misaza.global.ui.dialog.AutoLoginFloatWindow;
import com.misaza.global.ui.dialog.IndexDialog;
import com.misaza.global.ui.dialog.ProtocolsDialog;
import com.misaza.global.ui.dialog.manger.DialogManager;
import com.misaza.global.ui.layout.PayIndexLayout;
import com.misaza.global.ui.layout.manager.LayoutManager;
import com.misaza.global.util.ProtocolStore;
import com.misaza.global.util.ResourceIds;

public class HgActivity extends Activity {
    /**
     * Set once in onCreate. If the intent is null, onCreate finishes before assigning it, so the
     * field keeps its default 0 and onDestroy takes the type-0 branch.
     */
    private int type;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DialogManager.onNewIntent(this, intent);
        ThirdController.onNewIntent(this, intent);
        LayoutManager.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to all three receivers whatever the requestCode, so each one must
        // ignore request codes it did not issue.
        DialogManager.onActivityResult(this, requestCode, resultCode, data);
        ThirdController.onActivityResult(this, requestCode, resultCode, data);
        LayoutManager.onActivityResult(this, requestCode, resultCode, data);
    }

    public static void start(final Context context, final int type) {
        startWithData(context, type, null);
    }

    /**
     * The intent is built inside a Runnable so the same code can run directly or be posted to the
     * main looper. Callers off the main thread get control back before the activity starts.
     */
    public static void startWithData(final Context context, final int type, final Parcelable data) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, HgActivity.class);
                intent.putExtra("type", type);
                // A missing "data" extra and a null one look the same to onCreate, because
                // getParcelableExtra returns null in both cases.
                if (data != null) {
                    intent.putExtra("data", data);
                }
                context.startActivity(intent);
            }
        };

        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            new Handler(context.getMainLooper()).post(runnable);
        }
    }

    /**
     * This variant never sets "data", so onCreate passes null data onward. A "third" that is never
     * set reads back as 0.
     */
    public static void startWithThird(final Context context, final int type, final int third) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, HgActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("third", third);
                context.startActivity(intent);
            }
        };

        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            new Handler(context.getMainLooper()).post(runnable);
        }
    }

    @Override
    public void onBackPressed() {
        // LayoutManager gets the back press first and keeps the activity open when it returns
        // true. Dialogs are not consulted here.
        if (LayoutManager.handleBack(this)) {
            return;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // -1 is both the getIntExtra default and the rejected value, so an absent "type" extra and
        // an explicit -1 both finish with nothing shown.
        type = intent.getIntExtra("type", -1);
        if (type == -1) {
            finish();
            return;
        }
        Parcelable data = intent.getParcelableExtra("data");
        switch (type) {
            // If protocols are already accepted, IndexDialog opens with the data. Otherwise
            // ProtocolsDialog opens in "ui" mode and carries the third id under K_THIRD, which is
            // 0 when the activity was started through start().
            case 0: {
                DialogManager.DialogParams<String, Object> params;
                Class clz;
                if (ProtocolStore.hasAcceptedProtocols(this)) {
                    params = DialogManager.newParams().put("key_overlay", true)
                            .put("data", data);
                    clz = IndexDialog.class;
                } else {
                    params = DialogManager.newParams().put("key_overlay", true)
                            .put("data", data)
                            .put("type", "ui")
                            .put("K_THIRD", intent.getIntExtra("third", 0));
                    clz = ProtocolsDialog.class;
                }
                DialogManager.show(this, clz, params);
                break;
            }
            case 1: {
                // Without a login user the activity finishes and then shows the toast. The
                // activity is still a usable Context at that point, because finish() only
                // schedules destruction.
                if (SdkSession.getInstance().getLoginUser() == null) {
                    finish();
                    Toast.makeText(this, getString(ResourceIds.getId(this, R.string.hg_str_login_before)), Toast.LENGTH_SHORT).show();
                    break;
                }
                DialogManager.show(this, AlreadyRelatedDialog.class, DialogManager.newParams().put("key_overlay", true).put("data", data));
                break;
            }
            case 2: {
                // Paying needs a logged-in user too. Without one, the activity finishes.
                if (SdkSession.getInstance().getLoginUser() == null) {
                    finish();
                    break;
                }
                // The data here is the OrderInfo that SDKManager.startPay passes through
                // startWithData.
                LayoutManager.show(this, PayIndexLayout.class, LayoutManager.newParams().put("key_overlay", true).put("data", data));
                break;
            }
            case 3: {
                // Once protocols are accepted, the third-party login starts at once with no
                // dialog. Otherwise ProtocolsDialog opens in "noui" mode with the third id.
                if (ProtocolStore.hasAcceptedProtocols(this)) {
                    LoginFlow.thirdLogin(this, intent.getIntExtra("third", 0));
                } else {
                    DialogManager.show(this, ProtocolsDialog.class, DialogManager.newParams().put("key_overlay", true).put("data", data)
                            .put("type", "noui")
                            .put("K_THIRD", intent.getIntExtra("third", 0)));
                }
                break;
            }
            case 4: {
                // Types 4 and 5 skip both the protocol check and the login-user check and hand the
                // third id straight to LoginFlow.
                LoginFlow.bindByType(this, intent.getIntExtra("third", 0));
                break;
            }
            case 5: {
                LoginFlow.thirdLoginNoCache(this, intent.getIntExtra("third", 0));
                break;
            }
            // Same branch as type 0. In onDestroy the two also share a case, so they differ only
            // in which SDKManager method launches them.
            case 6: {
                DialogManager.DialogParams<String, Object> params;
                Class clz;
                if (ProtocolStore.hasAcceptedProtocols(this)) {
                    params = DialogManager.newParams()
                            .put("key_overlay", true)
                            .put("data", data);
                    clz = IndexDialog.class;
                } else {
                    params = DialogManager.newParams()
                            .put("key_overlay", true)
                            .put("data", data)
                            .put("type", "ui")
                            .put("K_THIRD", intent.getIntExtra("third", 0));
                    clz = ProtocolsDialog.class;
                }
                DialogManager.show(this, clz, params);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The managers are released before the type-specific session calls below.
        DialogManager.onDestroy(this);
        ThirdController.onDestroy(this);
        LayoutManager.onDestroy(this);

        // Runs on every destroy, whatever the outcome. Types 0 and 6 call noticeLogout and show
        // AutoLoginFloatWindow, type 3 calls only noticeLogout, and all other types do nothing.
        switch (type) {
            case 3:
                SdkSession.getInstance().noticeLogout();
                break;
            case 0:
            case 6:
                SdkSession.getInstance().noticeLogout();
                new AutoLoginFloatWindow().show();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        DialogManager.onPause(this);
        // ThirdController is driven by pause and resume, through its onStop and onStart.
        ThirdController.onStop(this);
        LayoutManager.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DialogManager.onResume(this);
        ThirdController.onStart(this);
        LayoutManager.onResume(this);
    }
}
