/*
 * Runs the SDK's startup handshake from a dialog with no layout of its own. As soon as arguments
 * are set, it hashes the app's first signing certificate with MD5 and posts the hex digest as
 * "smd5" to the init endpoint while a loading indicator shows. On failure it hides the loading,
 * shows the server message and closes every dialog. On success it starts a one-time device
 * registration and copies contact, link and WeChat values into the SdkSession singleton and the
 * SDK Config. It then turns the five integer login switches into the boolean fields and opens
 * LoginDialog with them as arguments.
 */
package com.misaza.global.ui.dialog;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import com.misaza.global.Config;
import com.misaza.global.SDKManager;
import com.misaza.global.config.Endpoints;
import com.misaza.global.http.ModelCallback;
import com.misaza.global.model.ApiResponse;
import com.misaza.global.model.SettingsResponse;
import com.misaza.global.session.SdkSession;
import com.misaza.global.ui.dialog.manger.BaseDialog;
import com.misaza.global.ui.dialog.manger.DialogManager;
import com.misaza.global.util.HttpClient;
import com.misaza.global.util.Prefs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class IndexDialog extends BaseDialog {

    /**
     * Login switches written only by applyLoginConfig and read when building the LoginDialog
     * arguments, under keys with the same names.
     */
    private boolean fbLogin;
    private boolean googleLogin;
    private boolean qkLogin;
    private boolean wechatLogin;
    private boolean twitterLogin;

    public IndexDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        // Layout id 0 and an empty bindViews: this dialog binds no views and only drives the init
        // request.
        return 0;
    }

    @Override
    protected void bindViews() {
    }

    @Override
    public void setArguments(Map<String, Object> map) {
        super.setArguments(map);
        // The digest is computed on the calling thread before the request starts, and the base
        // class has already stored the arguments.
        requestInit(getSignMd5());
    }

    /**
     * Register device, once per install.
     */
    private void registerDevice() {
        try {
            // The "register" flag becomes 1 only in onSuccess below, so a failed registration is
            // tried again on the next successful init, while a stored 1 skips the request.
            if (Prefs.getInt(activity, "register", 0) == 1) {
                return;
            }
            // The registration request carries no parameters.
            HashMap<String, Object> params = new HashMap<>();
            HttpClient.request(activity, Endpoints.ApiPath.DEVICE_REGISTER.getUrl(), params, new ModelCallback<ApiResponse>() {
                @Override
                public ApiResponse newModel() {
                    return new ApiResponse();
                }

                // Errors are dropped and the flag stays unset.
                @Override
                public void onError(int errorCode, String message) {

                }

                @Override
                public void onSuccess(ApiResponse response, boolean fromCache) {
                    Prefs.putInt(activity, "register", 1);
                }
            });
        } catch (Throwable e) {
            // Any throwable from building or sending the request is swallowed, so the init success
            // path that called this still continues.
            e.printStackTrace();
        }

    }

    /**
     * Get signature MD5 string of the first signing certificate.
     *
     * @return signature MD5 string
     */
    public String getSignMd5() {
        try {
            // Reads this app's own package signatures and hashes the encoded bytes of the first
            // certificate; if the package lookup fails the method returns an empty string, and
            // that is sent as smd5.
            String signMd5 = toMd5Hex(activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray());
            Log.d("HgSDK:", "getSignMd5Str: " + signMd5);
            return signMd5;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Convert bytes to MD5 string.
     *
     * @param bytes bytes
     * @return MD5 string
     */
    public static String toMd5Hex(byte[] bytes) {
        // Builds lowercase hex with two characters per digest byte, so the 16-byte MD5 digest
        // gives 32 characters.
        StringBuffer sb = new StringBuffer();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(bytes);
            byte[] digest = md5.digest();
            for (int offset = 0; offset < digest.length; offset++) {
                // Java bytes are signed, so adding 256 maps -128..-1 to 128..255; for example byte
                // -1 becomes 255 and prints as "ff".
                int i = digest[offset];
                if (i < 0)
                    i += 256;
                // Values below 16 have one hex digit, so a leading zero keeps the width at two;
                // for example 10 gives "0a".
                if (i < 16)
                    sb.append("0");
                sb.append(Integer.toHexString(i));
            }

        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable the buffer is still empty, so an empty string is returned.
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Request init API.
     *
     * @param signMd5 MD5 string
     */
    private void requestInit(String signMd5) {
        // The loading indicator stays up until one of the callbacks hides it.
        showLoading();
        HashMap<String, Object> params = new HashMap<>();
        params.put("smd5", signMd5);
        HttpClient.request(activity, Endpoints.ApiPath.INIT.getUrl(), params, new ModelCallback<SettingsResponse>() {
            @Override
            public SettingsResponse newModel() {
                return new SettingsResponse();
            }

            @Override
            public void onError(int code, String message) {
                hideLoading();
                showToast(message);
                // On init failure every dialog is closed, so the login chooser is never shown.
                DialogManager.closeAll(activity);
            }

            @Override
            public void onSuccess(SettingsResponse config, boolean fromCache) {
                if (config == null) {
                    return;
                }
                // Registration starts only after a successful init and runs independently of the
                // steps below.
                registerDevice();

                hideLoading();

                SdkSession.getInstance().setTel(config.getTel());
                SdkSession.getInstance().setEmail(config.getEmail());
                SdkSession.getInstance().setFacebookUrl(config.getFacebookUrl());
                SdkSession.getInstance().reserveWechatAppId(config.getWechatAppId());
                SdkSession.getInstance().reserveWechatAppSecret(config.getWechatAppSecret());
                SdkSession.getInstance().setUserAgreementUrl(config.getUserAgreementUrl());
                SdkSession.getInstance().setPrivacyUrl(config.getPrivacyUrl());
                SdkSession.getInstance().setRuleUrl(config.getRuleUrl());

                // The WeChat id and secret are also stored as third-party extras in the SDK
                // Config, together with an empty scope.
                Config gameConfig = SDKManager.getConfig();
                gameConfig.putThirdExtra("WE_CHAT_APP_ID", config.getWechatAppId());
                gameConfig.putThirdExtra("WE_CHAT_APP_SECRET", config.getWechatAppSecret());
                gameConfig.putThirdExtra("WE_CHAT_SCOPE", "");

                // Must run before the params are built, because it sets the five boolean fields
                // read there.
                applyLoginConfig(config);

                // LoginDialog.setArguments casts each of these five login values to boolean, so
                // every key must be present here.
                DialogManager.DialogParams<String, Object> params =
                        DialogManager.newParams().put("key_overlay", true)
                                .put("qkLogin", qkLogin)
                                .put("fbLogin", fbLogin)
                                .put("googleLogin", googleLogin)
                                .put("wechatLogin", wechatLogin)
                                .put("twitterLogin", twitterLogin);
                DialogManager.show(activity, LoginDialog.class, params, true);
            }
        });


    }

    /**
     * Apply login config.
     *
     * @param config setting response
     */
    private void applyLoginConfig(SettingsResponse config) {
        // Any nonzero value enables a login type, not only 1; for example 2 gives true and 0 gives
        // false. Each result is passed on to SdkSession, with qkLogin and wechatLogin going
        // through the ignore methods.
        if (config.getFbLogin() == 0) {
            fbLogin = false;
        } else {
            fbLogin = true;
        }
        SdkSession.getInstance().setFbLoginEnabled(fbLogin);

        if (config.getGoogleLogin() == 0) {
            googleLogin = false;
        } else {
            googleLogin = true;
        }
        SdkSession.getInstance().setGoogleLoginEnabled(googleLogin);

        if (config.getQkLogin() == 0) {
            qkLogin = false;
        } else {
            qkLogin = true;
        }
        SdkSession.getInstance().ignoreQkLogin(qkLogin);

        if (config.getWechatLogin() == 0) {
            wechatLogin = false;
        } else {
            wechatLogin = true;
        }
        SdkSession.getInstance().ignoreWechatLogin(wechatLogin);

        if (config.getTwitterLogin() == 0) {
            twitterLogin = false;
        } else {
            twitterLogin = true;
        }
        SdkSession.getInstance().setTwitterLoginEnabled(twitterLogin);
    }

}
