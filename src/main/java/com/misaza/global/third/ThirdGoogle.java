/*
 * Bridges Google account sign-in and Google Play in-app billing to the app's PayOrderCallback and
 * PayResultCallback listeners. Login runs login, then pickAccount, then either requestAccountToken
 * directly or the account picker, whose result comes back through onActivityResult. The token is
 * fetched on a background executor and reported from a runnable posted through ClickThrottle.
 * Payment runs pay, setupBilling, queryInventory, handleInventory and launchPurchaseFlow; the
 * purchase result arrives through onActivityResult, then handlePurchaseResult, consumePurchase and
 * handleConsumeResult report to payListener. The host activity must forward its activity results
 * here, and each pay or login call replaces the listeners and config that the later asynchronous
 * callbacks read.
 */
package com.misaza.global.third;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.trivialdrive.util.IabHelper;
import com.android.trivialdrive.util.IabResult;
import com.android.trivialdrive.util.Inventory;
import com.android.trivialdrive.util.Purchase;
import com.android.trivialdrive.util.SkuDetails;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.misaza.global.R;
import com.misaza.global.model.PayRequestResponse;
import com.misaza.global.util.AppLogger;
import com.misaza.global.util.BackgroundExecutor;
import com.misaza.global.util.ClickThrottle;
import com.misaza.global.util.ResourceIds;
import com.misaza.global.third.data.PayDetails;
import com.misaza.global.third.data.PayExtras;
import com.misaza.global.third.listener.PayOrderCallback;
import com.misaza.global.third.listener.PayResultCallback;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ThirdGoogle extends BaseThird {
    private final static String TAG = ThirdGoogle.class.getName();

    /**
     * Static, so it is shared by every instance. Each pay call overwrites it with the config
     * payload, and the IabHelper built in setupBilling uses that value as its billing key.
     */
    private static String publicKey = "";

    public ThirdGoogle(Activity activity) {
        super(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String account;
        try {
            if (isPlayServicesAvailable(activity) && requestCode == REQUEST_CODE_PICK_ACCOUNT) {

                if (resultCode == Activity.RESULT_OK) {
                    // A chosen account starts the asynchronous token fetch. Login success or
                    // failure is reported later by requestAccountToken's posted runnable, not by
                    // this method.
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        requestAccountToken(accountName);// 不与登录同步
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // The account picker dialog closed without selecting an account.
                    if (accountListener != null) {
                        // Returning here skips the reconnect below. With no listener set, a cancel
                        // falls through to the connect attempt.
                        accountListener.onLoginCancel(getPlatform());
                        return;
                    }
                }
                // The client exists only after configure has run. Skipping when it is already
                // connecting avoids a second connect call.
                if (googleApiClient == null || googleApiClient.isConnecting()) return;
                googleApiClient.connect();

            } else if (requestCode == REQUEST_CODE_PURCHASE) {

                if (billingHelper != null) {
                    // IabHelper matches this result to the OnIabPurchaseFinishedListener
                    // registered in launchPurchaseFlow, which leads into handlePurchaseResult.
                    billingHelper.handleActivityResult(requestCode, resultCode, data);
                }

            } else if (isPlayServicesAvailable(activity) && requestCode == REQUEST_CODE_RECOVER_FROM_AUTH_ERROR) {

                if (resultCode == Activity.RESULT_OK) {
                    account = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (account != null) {
                        requestAccountToken(account);// 不与登录同步
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // A cancel may come with no intent at all. A missing or empty errorMessage
                    // extra is reported as an empty string.
                    account = data == null ? null : data.getStringExtra("errorMessage");
                    if (accountListener != null) {
                        accountListener.onLoginError(getPlatform(), TextUtils.isEmpty(account) ? "" : account);
                        return;
                    }
                }
                if (googleApiClient == null || googleApiClient.isConnecting()) return;
                googleApiClient.connect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by login and read by the token and activity-result paths. It is also the only route for
     * login results.
     */
    private PayOrderCallback accountListener;
    /**
     * Set by pay and read by every billing callback. A null value means billing outcomes are only
     * logged.
     */
    private PayResultCallback payListener;
    private IabHelper billingHelper;
    /**
     * Holds the order for the current payment. Inventory, purchase and consume callbacks all read
     * the goods id, extra param and amount from it.
     */
    private PayRequestResponse config;
    /**
     * Written on the background thread and read in the posted runnable. A null value means a
     * recovery activity was launched, a value starting with "error -" marks a failure, and
     * anything else is the token.
     */
    private String authToken;

    @Override
    public void pay(PayRequestResponse config, PayResultCallback listener) {
        ThirdType third = getPlatform();
        payListener = listener;
        this.config = config;
        publicKey = config.getPayload();
        if (TextUtils.isEmpty(publicKey)) {
            AppLogger.warn(TAG, "not config [google publicKey]");
            payListener.onPayError(third, "not config [google publicKey]");
            return;
        }
        if (isPlayServicesAvailable(activity)) {
            setupBilling();
        } else {
            payListener.onPayError(third, activity.getString(ResourceIds.getId(activity, R.string.hg_str_google_service_not_available)));
        }
    }

    @Override
    public void login(PayOrderCallback callback) {
        accountListener = callback;
        if (!isPlayServicesAvailable(activity)) {
            callback.onLoginError(ThirdType.GOOGLE, activity.getString(ResourceIds.getId(activity, R.string.hg_str_google_service_not_available)));
            return;
        }
        pickAccount();
    }

    // 账户异步回调机制
    public void requestAccountToken(final String account) {
        AppLogger.info(TAG, "requestAccountToken");
        if (account == null || account.length() <= 0) return;
        synchronized (account) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Retrieve a token for the given account and scope. This method will
                        // block and therefore should be called on a background thread.
                        AppLogger.info(TAG, "requestAccountToken...getToken");
                        String token = GoogleAuthUtil.getToken(activity, account,
                                "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/userinfo.email");
                        authToken = token;
                    } catch (GooglePlayServicesAvailabilityException playEx) {
                        // Notify the user that Google Play services is required
                        // in order to use this app.

                        // 此代码需要在Activity线程上执行，且不知道activity内部是否有异步！
                        Dialog alert = GooglePlayServicesUtil.getErrorDialog(
                                playEx.getConnectionStatusCode(),
                                activity,
                                REQUEST_CODE_PLAY_SERVICES_ERROR);
                        alert.show();
                        // The "error -" prefix makes the posted runnable report this as
                        // onLoginError with the full text.
                        authToken = "error - Play Services needed " + playEx;

                    } catch (UserRecoverableAuthException userAuthEx) {
                        // Start the user recoverable action using the intent returned by
                        // getIntent()
                        AppLogger.warn("error - Autorization needed " + userAuthEx);
                        // The recovery activity's result returns through onActivityResult under
                        // REQUEST_CODE_RECOVER_FROM_AUTH_ERROR, which calls this method again.
                        // Setting null keeps the posted runnable from reporting anything now.
                        activity.startActivityForResult(userAuthEx.getIntent(), REQUEST_CODE_RECOVER_FROM_AUTH_ERROR);
                        authToken = null;

                    } catch (IOException transientEx) {
                        // network or server error, the call is expected to succeed if you try again later.
                        authToken = "error - Network error " + transientEx;

                    } catch (GoogleAuthException authEx) {
                        // Failure. The call is not expected to ever succeed so it should not be
                        // retried.
                        authToken = "error - Other auth error " + authEx;
                    }
                    ClickThrottle.post(activity, new Runnable() {
                        @Override
                        public void run() {
                            // Null means a recovery activity is pending, so the listener stays
                            // silent until that result arrives.
                            if (authToken == null) return;

                            AppLogger.info(TAG, "requestAccountToken result="
                                    + (authToken.startsWith("error -") ? authToken : "[token]"));
                            if (accountListener == null) return;
                            if (authToken.startsWith("error -")) {
                                // A message containing "Autorization" is passed as an empty
                                // string, and any other error text is passed whole. For example,
                                // "error - Network error java.io.IOException: ..." reaches
                                // onLoginError unchanged.
                                accountListener.onLoginError(ThirdType.GOOGLE, authToken.contains("Autorization") ? "" : authToken);
                            } else {
                                // Success wraps the raw token in PayExtras tagged with this
                                // platform.
                                PayExtras extras = new PayExtras(getPlatform());
                                extras.setToken(authToken);
                                accountListener.onLoginSuccess(getPlatform(), extras);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    void configure(Map<String, Object> params) {
        googleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        AppLogger.info(TAG, "GoogleApiClient onConnected");
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        if (googleApiClient != null) {
                            googleApiClient.connect();
                        }
                    }
                })
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();
    }

    public ThirdType getPlatform() {
        return ThirdType.GOOGLE;
    }

    /**
     * These four codes must stay distinct, because onActivityResult chooses its branch by them
     * alone.
     */
    private static final int REQUEST_CODE_PICK_ACCOUNT = 1004;
    private static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1003;
    private static final int REQUEST_CODE_PLAY_SERVICES_ERROR = 1005;
    private static final int REQUEST_CODE_PURCHASE = 2014;

    /**
     * With exactly one Google account on the device, the token is requested directly with no UI.
     * With none or several, the picker activity is launched, and its answer returns as
     * REQUEST_CODE_PICK_ACCOUNT.
     */
    public void pickAccount() {
        AccountManager am = AccountManager.get(activity);
        Account[] accounts = am.getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
        for (Account account : accounts) {
            Log.i(TAG + "account size", account.name + accounts.length);
        }
        // The first test is redundant, so this is true only when there is exactly one account.
        if (accounts.length > 0 && accounts.length == 1) {
            Log.e(TAG, accounts[0].toString());
            requestAccountToken(accounts[0].name);

        } else {
            Intent intent = AccountPicker.newChooseAccountIntent(
                    null, null, new String[]{GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE},
                    true, "Please choose an account ", null, null, null);
            activity.startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
        }
    }
    /**
     * Returns false only for a user-recoverable status. Both SUCCESS and statuses the user cannot
     * resolve return true, so callers proceed in those cases.
     */
    public static boolean isPlayServicesAvailable(Activity activity) {
        // Query for the status of Google Play services on the device
        int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        // Google Play services is available
        if (statusCode == ConnectionResult.SUCCESS) {
            return true;
        } else if (GooglePlayServicesUtil.isUserRecoverableError(statusCode)) {
            return false;
        } else {
            // Errors the user cannot resolve are not reported as unavailable
            return true;
        }
    }

    private GoogleApiClient googleApiClient;

    private void setupBilling() {
        // A new helper is built on every pay call, using the key pay just stored.
        billingHelper = new IabHelper(activity, publicKey);
        // enable debug logging (for a production application, you should set this to false).
        billingHelper.enableDebugLogging(true);
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
                // Only a successful setup continues to the inventory query. A failure goes to
                // onPayError with the result's message, or with the generic recharge error string
                // when the result is null.
                if (result != null && result.isSuccess()) {
                    AppLogger.info(TAG, "startSetup SUCCESS");/* 成功设置，并且已就绪 */
                    queryInventory();

                } else {
                    AppLogger.info(TAG, "Problem setting up in-app billing: " + result);// 启动设置失败
                    if (payListener != null) {
                        payListener.onPayError(getPlatform(), result != null ? result.getMessage() : activity.getString(ResourceIds.getId(activity, R.string.hg_str_recharge_gg_err_pay)));
                    }
                }
            }
        });
    }

    /**
     * The purchase flow starts whenever SKU details exist for the goods id; an existing owned
     * purchase is only logged and does not stop it. A null inventory or missing details ends in
     * onPayError.
     */
    private void handleInventory(String skuId, IabResult result, Inventory inventory) {
        SkuDetails sd = null;
        Purchase purchase = null;
        if (inventory != null) {
            sd = inventory.getSkuDetails(skuId);
            purchase = inventory.getPurchase(skuId);

            if (sd != null) {
                AppLogger.info("---" + skuId + "---:" + sd);
                AppLogger.info("---" + skuId + "---:" + purchase);
                launchPurchaseFlow();
                return;

            } else {
                AppLogger.info("结果无效：sku=" + skuId + ", sd=" + sd + " purchase=" + purchase);
            }
        }
        if (payListener != null) {
            // 结果是无效的
            String msg = activity.getString(ResourceIds.getId(activity, R.string.hg_str_recharge_gg_err_pay));
            payListener.onPayError(getPlatform(), result != null ? result.getMessage() : msg);
        }
    }

    private void queryInventory() {
        try {
            // Queries only the single goods id of the current order. The true flag asks IabHelper
            // for SKU details, which handleInventory needs.
            List<String> skuList = Arrays.asList(new String[]{config.getGoodsId()});
            IabHelper.QueryInventoryFinishedListener listener = new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    handleInventory(config.getGoodsId(), result, inventory);
                }
            };
            billingHelper.queryInventoryAsync(true, skuList, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The config's extra param is sent as the developer payload, and handlePurchaseResult later
     * requires it to match exactly. The result returns through onActivityResult under
     * REQUEST_CODE_PURCHASE.
     */
    private void launchPurchaseFlow() {
        try {
            IabHelper.OnIabPurchaseFinishedListener listener = new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase info) {
                    handlePurchaseResult(config.getGoodsId(), result, info);
                }
            };
            billingHelper.launchPurchaseFlow(activity, config.getGoodsId(), REQUEST_CODE_PURCHASE, listener, config.getExtraParam());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handlePurchaseResult(String skuId, IabResult result, Purchase info) {
        AppLogger.info("详情：" + info);

        // A purchase is accepted only when both its SKU and its developer payload match the
        // current config. Anything else, including a null purchase after a cancel, is reported
        // through onPayError.
        if (info != null && info.getSku().equals(skuId)) {
            String extra = info.getDeveloperPayload();
            String transactionId = info.getOrderId();
            if (config.getExtraParam().equals(extra)) {
                consumePurchase(info, transactionId);
                return;
            }
        }
        if (payListener != null) {
            // 结果是无效的
            String msg = activity.getString(ResourceIds.getId(activity, R.string.hg_str_recharge_gg_err_pay));
            payListener.onPayError(getPlatform(), result != null ? result.getMessage() : msg);
        }
    }

    /**
     * Success is reported only after consumption completes, because Google Play billing does not
     * allow a consumable item to be bought again until it has been consumed.
     */
    private void consumePurchase(Purchase purchase, String transactionId) {
        try {
            IabHelper.OnConsumeFinishedListener listener = new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase info, IabResult result) {
                    handleConsumeResult(config.getGoodsId(), info, result);
                }
            };
            billingHelper.consumeAsync(purchase, listener);
            AppLogger.info("try consumption id:" + transactionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleConsumeResult(String skuId, Purchase info, IabResult result) {
        // 消耗成功失败回调
        AppLogger.info("Consumption finished. Purchase: " + info + ", result: " + result);
        // Success requires both a successful consume result and a SKU that matches the current
        // order. Any other outcome falls to onPayError.
        if (result != null && result.isSuccess() && info.getSku().equals(skuId)) {
            // The success payload combines purchase data with the config's amount and order
            // number, so config must still describe this order when consumption finishes.
            PayDetails extras = new PayDetails();
            extras.setCode(info.getPurchaseState()).setDescription(info.getOrderId()).setOrderId(info.getSignature())
                    .setGoodsName(info.getOriginalJson()).setAmount(config.getAmount()).setCurrency(config.getHgOrderNum());
            AppLogger.warn("消耗成功！");
            if (payListener != null) {
                payListener.onPaySuccess(getPlatform(), extras);
            }
        } else {
            AppLogger.warn("消耗失败！");
            if (payListener != null) {
                // 结果是无效的
                String msg = activity.getString(ResourceIds.getId(activity, R.string.hg_str_recharge_gg_err_pay));
                payListener.onPayError(getPlatform(), result != null ? result.getMessage() : msg);
            }
        }
    }

}
