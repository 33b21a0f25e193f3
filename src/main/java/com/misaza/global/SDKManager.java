/*
 * Static entry point that games call to set up the SDK and to start login, account binding,
 * account switching, payment and sharing. init copies the caller's Config into one shared
 * instance, points Endpoints at the first server URL, and gives SdkSession the application context
 * and config, which later calls read. Most user-facing calls store a listener and other state in
 * SdkSession, then launch HgActivity with a type code: 0 from startLogin, 1 and 4 from startBind,
 * 2 from startPay, 3 from the third-party startLogin, 5 and 6 from switchAccount. The login calls
 * share one 3.5-second throttle and payment has its own.
 */
package com.misaza.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.misaza.global.listener.LoginDlgShowListener;
import com.misaza.global.config.Endpoints;
import com.misaza.global.http.CountReporter;
import com.misaza.global.login.LoginFlow;
import com.misaza.global.session.SdkSession;
import com.misaza.global.util.AppContext;
import com.misaza.global.util.AppLogger;
import com.misaza.global.util.ArgChecker;
import com.misaza.global.util.ClickThrottle;
import com.misaza.global.util.FacebookShare;
import com.misaza.global.util.Prefs;
import com.misaza.global.util.StringUtil;
import com.misaza.global.widget.fancybuttons.DeviceIdProvider;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.config.LazyInputStream;

import java.io.IOException;
import java.io.InputStream;

public final class SDKManager {

    /**
     * The only Config instance, never reassigned. init fills it with copyFrom, and getConfig hands
     * out this same object.
     */
    private static final Config config = new Config();

    /**
     * Accepts a call only when at least 3500 ms have passed since the last accepted call, and only
     * accepted calls move the timestamp. With calls at 0, 1000, 3000 and 3600 ms, those at 0 and
     * 3600 pass. All three login starters share this timestamp, so any one of them blocks the
     * others.
     */
    private static boolean isTooFrequent(final long currentTime) {
        if ((currentTime - ClickThrottle.lastLoginTime) < 3500L) {
            return true;
        }
        ClickThrottle.lastLoginTime = currentTime;
        return false;
    }

    /**
     * Checks fields in a fixed order and logs only the first one missing. If both gameId and
     * productCode are empty, only the gameId message appears. A null config returns false without
     * logging.
     */
    private static boolean isConfigValid(final Config config) {
        if (config == null) {
            return false;
        }

        String error;
        if (StringUtil.isEmpty(config.getGameId())) {
            error = "not config [gameId] param";
        } else if (StringUtil.isEmpty(config.getProductCode())) {
            error = "not config [productCode] param";
        } else if (StringUtil.isEmpty(config.getProductKey())) {
            error = "not config [productKey] param";
        } else if (config.getUrlServer() == null || config.getUrlServer().length == 0) {
            error = "not config [urlServer] param";
        } else {
            return true;
        }

        AppLogger.warn("mConfig", error);
        return false;
    }

    /**
     * Only the first URL is used. A null or empty array sets the base URL to null.
     */
    private static boolean applyUrlServer(final String[] urls) {
        if (urls != null && urls.length > 0) {
            Endpoints.setBaseUrl(urls[0]);
            return true;
        }
        Endpoints.setBaseUrl(null);
        return false;
    }

    /**
     * Uses its own timestamp, so a recent login never blocks a payment and a recent payment never
     * blocks a login.
     */
    private static boolean isPayTooFrequent(final long currentTime) {
        if ((currentTime - ClickThrottle.lastPayTime) < 3500L) {
            return true;
        }
        ClickThrottle.lastPayTime = currentTime;
        return false;
    }

    public static void clearData(final Activity activity) {
        final String gameId = SdkSession.getInstance().getGameId();
        Prefs.clearAccount(activity, gameId);
    }

    public static void createMain(final Activity activity) {
        // The argument check sits outside the try, so anything it throws reaches the caller.
        // Exceptions inside the try stop there.
        ArgChecker.checkNotNull(activity, "activity");
        try {
            AppLogger.info("createMain");
            CountReporter.reportCount(activity, "c_main");
        } catch (Exception e) {
        }
    }

    /**
     * 查询绑定状态
     *
     * @param activity The origin activity
     * @param listener The login listener of result data, or null.
     */
    public static void getBindState(final Activity activity, final OnResultListener listener) {
        ArgChecker.checkNotNull(activity, "activity");
        try {
            // The validation result is not checked, so an incomplete config only logs a warning
            // and the query still runs.
            isConfigValid(config);
            LoginFlow.queryBindState(activity, listener);
        } catch (Exception e) {
        }
    }

    public static Config getConfig() {
        return config;
    }

    public static String getDeviceID(final Activity activity) {
        return DeviceIdProvider.getDeviceId(activity);
    }

    public static String getGameManagementAgreement() {
        return SdkSession.getInstance().getRuleUrl();
    }

    public static String getPrivacyAgreement() {
        return SdkSession.getInstance().getPrivacyUrl();
    }

    public static String getUserAgreement() {
        return SdkSession.getInstance().getUserAgreementUrl();
    }

    /**
     * The version getters return fixed literals rather than values read from the app package.
     */
    public static int getVersionCode() {
        return 1;
    }

    public static String getVersionDate() {
        return "20170920";
    }

    public static String getVersionDesc() {
        return "v1.0.0-1-20170921";
    }

    public static String getVersionName() {
        return "1.0.0";
    }

    /**
     * 初始化SDK
     *
     * @param activity The origin activity
     * @param config   The basic game config, For details, {@link Config}
     */
    public static void init(final Activity activity, final Config config) {
        ArgChecker.checkNotNull(activity, "activity");
        try {
            // The config is copied before use. The server URL is read from the shared copy, and
            // the logger is initialised before its first info call, which logs the caller's object
            // rather than the copy.
            isConfigValid(config);

            SDKManager.config.copyFrom(config);
            applyUrlServer(SDKManager.config.getUrlServer());

            final Context appContext = activity.getApplicationContext();
            final SdkSession sdkSession = SdkSession.getInstance();
            // The session keeps the application context rather than the activity.
            sdkSession.setContext(appContext);
            sdkSession.setConfig(SDKManager.config);

            AppLogger.init(appContext);
            AppLogger.info(config.toString());

            LoginFlow.initSdk(activity);
            CountReporter.reportCount(activity, "c_init");
        } catch (Exception e) {
        }
    }

    public static void initAGConnect(Context context) {
        try {
            AGConnectServicesConfig config = AGConnectServicesConfig.fromContext(context);
            // The asset is opened only when the AGConnect library calls get. An IOException yields
            // null instead of a stream.
            LazyInputStream lazyInputStream = new LazyInputStream(context) {
                @Override
                public InputStream get(Context context) {
                    try {
                        return context.getAssets().open("agconnect-services.json");
                    } catch (IOException e) {
                    }
                    return null;
                }
            };
            config.overlayWith(lazyInputStream);
        } catch (Exception e) {
        }
    }

    public static void loginOut(Activity activity) {
        // Only the account type is cleared here. The login user and the stored account data are
        // left as they are.
        SdkSession.getInstance().clearAccountType(activity);
    }

    public static void onFBActivityResult(final Context context, final int requestCode, final int resultCode, final Intent data) {
        try {
            FacebookShare.getInstance(context).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
        }
    }

    /**
     * 打开分享链接
     *
     * @param activity    activity
     * @param url         分享内容连接
     * @param title       分享显示标题
     * @param content     分享显示内容
     * @param iconUrl     分享图标地址
     * @param fbShareListener 回调
     */
    public static void openFBShareLink(final Activity activity, String url, String title, String content, String iconUrl, FBShareListener fbShareListener) {
        try {
            FacebookShare.getInstance(activity).shareLink(activity, url, title, content, iconUrl, fbShareListener);

        } catch (Exception e) {
        }
    }

    /**
     * 打开分享图片
     *
     * @param activity        activity
     * @param bitmap          bitmap
     * @param fbShareListener 回调
     */
    public static void openFBSharePhoto(final Activity activity, Bitmap bitmap, FBShareListener fbShareListener) {
        try {
            FacebookShare.getInstance(activity).shareImage(activity, bitmap, fbShareListener);

        } catch (Exception e) {
        }
    }

    /**
     * 打开分享视频
     *
     * @param activity        activity
     * @param uri             uri
     * @param fbShareListener 回调
     */
    public static void openFBShareVideo(final Activity activity, final Uri uri, FBShareListener fbShareListener) {
        // This call has no try block, so an exception from the share helper reaches the caller.
        FacebookShare.getInstance(activity).shareVideo(activity, uri, fbShareListener);
    }

    public static void registerAccount(final Activity activity, final OnResultListener listener) {
        ArgChecker.checkNotNull(activity, "activity");
        try {
            isConfigValid(config);
            final SdkSession sdkSession = SdkSession.getInstance();
            // The previous user is cleared and the listener stored before LoginFlow restores the
            // third-party login, so the result goes to this listener.
            sdkSession.setLoginUser(null);
            sdkSession.setLoginListener(listener);
            LoginFlow.restoreThirdLogin(activity);
        } catch (Exception e) {
        }
    }

    /**
     * 设置账号密码
     *
     * @param activity The origin activity
     * @param pwd      The setting password
     * @param listener The login register listener of result data, or null.
     */
    public static void setAccountPassword(final Activity activity, final String pwd, final OnResultListener listener) {
        ArgChecker.checkNotNull(activity, "activity");
        try {
            isConfigValid(config);
            LoginFlow.setAccountPassword(activity, pwd, listener);
        } catch (Exception e) {
        }
    }

    public static void setLoginDlgShowListener(LoginDlgShowListener loginDlgShowListener) {
        SdkSession.getInstance().setLoginDlgListener(loginDlgShowListener);
    }

    public static void setShowTouristButton(boolean showTouristButton) {
        // The tourist-button flag is stored as the session's account-checked value.
        SdkSession.getInstance().setAccountChecked(showTouristButton);
    }

    public static void startBind(final Activity activity) {
        ArgChecker.checkNotNull(activity, "activity");
        try {
            // HgActivity finishes with a toast for type 1 when nobody is logged in.
            HgActivity.start(activity, 1);
        } catch (Exception e) {
        }
    }

    /**
     * Stores the listener as the bind listener. Type 4 then runs LoginFlow.bindByType with the
     * given third id.
     */
    public static void startBind(final Activity activity, final int third, final OnResultListener listener) {
        ArgChecker.checkNotNull(activity, "activity");
        try {
            // The listener is stored before the launch, so it is in place when type 4 runs
            // bindByType.
            SdkSession.getInstance().setBindListener(listener);
            HgActivity.startWithThird(activity, 4, third);
        } catch (Exception e) {
        }
    }

    /**
     * Start account Login
     *
     * @param activity The origin activity
     * @param listener The login listener of result data, or null.
     */
    public static void startLogin(final Activity activity, final OnResultListener listener) {
        ArgChecker.checkNotNull(activity, "activity");
        try {
            // The throttle runs first, so a rejected call leaves the session and its listener
            // unchanged.
            if (isTooFrequent(System.currentTimeMillis())) {
                return;
            }
            isConfigValid(config);
            final SdkSession sdkSession = SdkSession.getInstance();
            sdkSession.setLoginUser(null);
            sdkSession.setContext(activity.getApplicationContext());
            sdkSession.setLoginListener(listener);

            // These static fields let the no-argument switchAccount reuse this activity and
            // listener later.
            AppContext.activity = activity;
            AppContext.loginListener = listener;

            // With protocols accepted, type 0 opens IndexDialog, otherwise ProtocolsDialog.
            // Destroying that activity calls noticeLogout and shows AutoLoginFloatWindow.
            HgActivity.start(activity, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Type 3 logs in with the given third id, or shows the protocols dialog first. The parked
     * third-party login is reset so no earlier one is reused.
     */
    public static void startLogin(final Activity activity, final int third, final OnResultListener listener) {
        ArgChecker.checkNotNull(activity, "activity");
        try {
            if (isTooFrequent(System.currentTimeMillis())) {
                return;
            }
            isConfigValid(config);
            final SdkSession sdkSession = SdkSession.getInstance();
            sdkSession.setLoginUser(null);
            sdkSession.setParkedThirdLogin(null);
            sdkSession.setContext(activity.getApplicationContext());
            sdkSession.setLoginListener(listener);
            HgActivity.startWithThird(activity, 3, third);
        } catch (Exception e) {
        }
    }

    public static void startLoginWithSuid(final Activity activity, final String password, final OnResultListener listener) {
        ArgChecker.checkNotNull(activity, "activity");
        try {
            if (isTooFrequent(System.currentTimeMillis())) {
                return;
            }
            isConfigValid(config);
            // This login changes no session state. The listener goes straight to LoginFlow.
            CountReporter.reportCount(activity, "c_user_login");
            LoginFlow.loginWithSuid(activity, password, listener);
        } catch (Exception e) {
        }
    }

    /**
     * 进行支付
     *
     * @param activity activity
     * @param info     info
     * @param listener listener
     */
    public static void startPay(final Activity activity, final OrderInfo info, final OnResultListener listener) {
        ArgChecker.checkNotNull(activity, "activity");
        try {
            // The pay timestamp moves before the login check, so a call refused for "need login"
            // still blocks another pay attempt for 3.5 s.
            if (isPayTooFrequent(System.currentTimeMillis())) {
                return;
            }
            isConfigValid(config);
            final SdkSession sdkSession = SdkSession.getInstance();
            if (!sdkSession.isLoggedIn()) {
                // Without a login, a listener gets an Intent with state -2 and msg "need login",
                // and no activity starts. A null listener means the call just returns.
                if (listener != null) {
                    final Intent data = new Intent();
                    data.putExtra("state", -2);
                    data.putExtra("msg", "need login");
                    listener.onResult(data);
                }
                return;
            }
            sdkSession.setPayListener(listener);
            sdkSession.setContext(activity.getApplicationContext());
            // OrderInfo travels as the Parcelable "data" extra, which type 2 passes to
            // PayIndexLayout.
            HgActivity.startWithData(activity, 2, info);
        } catch (Exception e) {
        }
    }

    public static void switchAccount(final Activity activity) {
        ArgChecker.checkNotNull(activity, "activity");
        try {
            // AppContext.loginListener is set only by startLogin(activity, listener), so this
            // method does nothing until that has run once.
            if (AppContext.loginListener == null) {
                AppLogger.warn("LoginListener is null, return");
                return;
            }
            isConfigValid(config);
            final SdkSession sdkSession = SdkSession.getInstance();
            sdkSession.setLoginUser(null);
            sdkSession.setContext(activity.getApplicationContext());
            sdkSession.setLoginListener(AppContext.loginListener);
            // This call has no throttle, unlike startLogin. Type 6 behaves like type 0 in
            // HgActivity.
            HgActivity.start(activity, 6);
        } catch (Exception e) {
        }
    }

    public static void switchAccount(final Activity activity, final int third, final OnResultListener listener) {
        ArgChecker.checkNotNull(activity, "activity");
        try {
            isConfigValid(config);
            final SdkSession sdkSession = SdkSession.getInstance();
            sdkSession.setLoginUser(null);
            // The parked third-party login is cleared, as in the third-party startLogin. Type 5
            // then calls thirdLoginNoCache without any protocol check.
            sdkSession.setParkedThirdLogin(null);
            sdkSession.setContext(activity.getApplicationContext());
            sdkSession.setLoginListener(listener);
            HgActivity.startWithThird(activity, 5, third);
        } catch (Exception e) {
        }
    }
}
