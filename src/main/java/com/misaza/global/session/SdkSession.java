/*
 * Process-wide singleton holding SDK state: config, application context, the current login user,
 * listeners for login, pay and bind, login switches, and help and agreement details. Flows report
 * outcomes through the notice methods. Each one wraps the result in an Intent carrying a "state"
 * code, hands it to the registered listener and then clears that listener, so the login and bind
 * listeners receive at most one result per registration. The pay listener stays registered after
 * code 1. Config getters other than getGameId need setConfig to have run first.
 */
package com.misaza.global.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.misaza.global.Config;
import com.misaza.global.OnResultListener;
import com.misaza.global.listener.LoginDlgShowListener;
import com.misaza.global.model.UserProfileResponse;
import com.misaza.global.third.ThirdType;
import com.misaza.global.third.data.PayExtras;
import com.misaza.global.util.ClickThrottle;
import com.misaza.global.util.Prefs;

import java.util.Map;

public class SdkSession {
    private static SdkSession instance;
    private Config config;

    public static SdkSession getInstance() {
        // Double-checked creation: the outer test skips locking once the instance exists, and the
        // inner test stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (SdkSession.class) {
                if (instance == null) {
                    instance = new SdkSession();
                }
            }
        }
        return instance;
    }

    private Context context;

    /**
     * The login and bind listeners are single-use: the notice methods set them back to null after
     * one delivery attempt.
     */
    private OnResultListener loginListener;
    private OnResultListener payListener;

    private OnResultListener bindListener;

    public Context getContext() {
        return context;
    }

    public SdkSession setContext(Context context) {
        if (context == null) {
            return this;
        }
        // Keeps the application context so the session does not hold an Activity. A null argument
        // leaves the previous context in place.
        this.context = context.getApplicationContext();
        return this;
    }

    public SdkSession setConfig(Config config) {
        this.config = config;
        return this;
    }

    public SdkSession setBindListener(OnResultListener bindListener) {
        this.bindListener = bindListener;
        return this;
    }

    public SdkSession setLoginUser(UserProfileResponse loginUser) {
        this.loginUser = loginUser;
        return this;
    }

    public SdkSession setLoginDlgListener(LoginDlgShowListener loginDlgListener) {
        this.loginDlgListener = loginDlgListener;
        return this;
    }

    //后登陆的用户对象
    private UserProfileResponse loginUser;

    private LoginDlgShowListener loginDlgListener;

    public PayExtras getParkedThirdLogin() {
        return parkedThirdLogin;
    }

    public SdkSession setParkedThirdLogin(PayExtras parkedThirdLogin) {
        this.parkedThirdLogin = parkedThirdLogin;
        return this;
    }

    public SdkSession setFbLoginEnabled(boolean fbLoginEnabled) {
        this.fbLoginEnabled = fbLoginEnabled;
        return this;
    }

    /**
     * The "uid" extra carries the user's suid, not the uid. The finally block resets the login
     * click time and drops the listener even when the callback throws, so a second result for the
     * same login request goes nowhere.
     */
    public void noticeLoginResult(int code, String msg) {
        try {
            if (loginListener != null) {
                Intent intent = new Intent();
                intent.putExtra("state", code);
                intent.putExtra("msg", msg);
                if (loginUser != null) {

                    intent.putExtra("uid", loginUser.getSuid());
                    intent.putExtra("token", loginUser.getAccessToken());
                    intent.putExtra("userType", loginUser.getUserType());

                    Log.d("hgsdk", "noticeLoginResult getSuid:" + loginUser.getSuid());
                    Log.d("hgsdk", "noticeLoginResult getLoginType:" + loginUser.getUserType());

                    // Runs only on success while the account check is not done. On the first
                    // launch (stored flag 0), a non-tourist user with no suid saved under the game
                    // id triggers setBindClickAfterLogin. The flag is then stored as 1, so later
                    // logins skip this block.
                    if (code == 0){
                        // The Prefs key is the game id, which is "" when no config is set.
                        String sUid =  Prefs.getString(context,getInstance().getGameId());
                        Log.d("hgsdk", "noticeLoginResult saved sUid:" + sUid);
                        if (!getInstance().isAccountChecked()){
                            int isFirstLaunch = Prefs.getInt(context,"hgIsFirstLaunch",0);
                            Log.d("hgsdk", "noticeLoginResult isFirstLaunch:" + isFirstLaunch);
                            if (isFirstLaunch == 0){
                                if ((loginUser.getUserType() != ThirdType.TOURIST.getId() && TextUtils.isEmpty(sUid))) {
                                    Log.d("hgsdk", "isFirstLaunch if write and set");
                                    ClickThrottle.setBindClickAfterLogin();
                                }
                                Prefs.putInt(context, "hgIsFirstLaunch",1);
                            }
                        }
                    }
                }

                loginListener.onResult(intent);
            }
        } finally {
            ClickThrottle.loginClickTime = 0L;
            loginListener = null;
        }
    }

    /**
     * Sends the bind outcome together with the bound user type. On code 0 it calls
     * setBindClickAfterLogin after the callback returns. The listener is cleared in every case,
     * including when the callback throws.
     */
    public void noticeBindResult(int code, String msg, int type) {
        try {
            if (bindListener != null) {
                Intent intent = new Intent();
                intent.putExtra("state", code);
                intent.putExtra("msg", msg);
                intent.putExtra("userType", type);
                bindListener.onResult(intent);
                if (code == 0){
                    Log.d("hgsdk", "noticeBindResult...success" );
                    ClickThrottle.setBindClickAfterLogin();
                }
            }
        } finally {
            bindListener = null;
        }
    }

    //移除当前用户类型的账号偏好，并清空登录用户。
    public void clearAccountType( Activity act) {
        // The key is built from the current user type; for example, type 2 gives
        // "hg.account.type.2", and null is written under it. act is only used when a user is set,
        // and the login user is cleared whether or not one was set.
        if (loginUser != null) {
            String key = "hg.account.type." + loginUser.getUserType();
            Prefs.putString(act.getApplication(), key,null);
        }
        loginUser = null;
    }

    /**
     * Forwards whether the login dialog is showing; does nothing when no listener is registered.
     */
    public void notifyLoginDlgShow(Boolean show) {
        if (loginDlgListener != null){
            loginDlgListener.onResult(show);
        }
    }

    /**
     * Stored and returned as given; nothing in this class reads its content.
     */
    private PayExtras parkedThirdLogin;

    private boolean fbLoginEnabled;

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    private String facebookUrl;

    public SdkSession setLoginListener(OnResultListener loginListener) {
        this.loginListener = loginListener;
        return this;
    }

    public SdkSession setGoogleLoginEnabled(boolean googleLoginEnabled) {
        this.googleLoginEnabled = googleLoginEnabled;
        return this;
    }

    private boolean googleLoginEnabled;

    /**
     * Codes 0 and 1 put msg under "order"; any other code puts it under "msg". Code 1 keeps the
     * pay listener registered so a further result can follow, and every other code clears it. The
     * pay click time is reset in both cases.
     */
    public void noticePayResult(int code, String msg) {
        try {
            if (payListener != null) {
                Intent intent = new Intent();
                intent.putExtra("state", code);
                if (code == 0 || code == 1){
                    intent.putExtra("order", msg);
                }else{
                    intent.putExtra("msg", msg);
                }
                payListener.onResult(intent);
            }
        } finally {
            ClickThrottle.payClickTime = 0L;
            if (code != 1){
                payListener = null;
            }
        }
    }

    /**
     * Copies the user type, uid and suid onto the existing user object instead of replacing it, so
     * the access token, status and password status stay unchanged. A current login user must
     * already be set before this is called.
     */
    public void updateLoginUser(UserProfileResponse loginUser) {
        if (loginUser != null) {
            this.loginUser.setUserType (loginUser.getUserType ());
            this.loginUser.setUid( loginUser.getUid ());
            this.loginUser.setSuid(loginUser.getSuid() );
        }
    }

    public SdkSession ignoreQkLogin(boolean qkLogin) {
        return this;
    }

    public SdkSession ignoreWechatLogin(boolean wechatLogin) {
        return this;
    }


    public SdkSession setPayListener(OnResultListener payListener) {
        this.payListener = payListener;
        return this;
    }

    /**
     * Returns "" instead of failing when no config is set, which noticeLoginResult relies on for
     * its Prefs key. The other config getters read config directly and need setConfig first.
     */
    public String getGameId() {
        if (config == null){
            return "";
        }
        return config.getGameId();
    }

    public String getProductCode() {
        return this.config.getProductCode();
    }

    public String getProductKey() {
        return this.config.getProductKey();
    }

    public String getProjectId() {
        return this.config.getProjectId();
    }

    /**
     * Gates the first-launch bind check in noticeLoginResult; once it is true, that block is
     * skipped.
     */
    private boolean accountChecked = false;
    public SdkSession setAccountChecked(boolean accountChecked) {
        this.accountChecked = accountChecked;
        return this;
    }

    public boolean isAccountChecked() {
        return accountChecked;
    }

    public Map<String, Object> getThirdConfig() {
        return config.getThirdConfig();
    }

    public void reserveWechatAppSecret(String wechatAppSecret) {

    }

    public void reserveWechatAppId(String wechatAppId) {

    }

    public SdkSession setTwitterLoginEnabled(boolean twitterLoginEnabled) {
        this.twitterLoginEnabled = twitterLoginEnabled;
        return this;
    }

    private String tel;

    private String email;

    private String userAgreementUrl;

    private String privacyUrl;

    public String getRuleUrl() {
        return ruleUrl;
    }

    private String ruleUrl;

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    private boolean twitterLoginEnabled;

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getTel() {
        return tel;
    }

    public void setRuleUrl(String ruleUrl) {
        this.ruleUrl = ruleUrl;
    }

    public UserProfileResponse getLoginUser() {
        return loginUser;
    }

    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }

    public void setUserAgreementUrl(String userAgreementUrl) {
        this.userAgreementUrl = userAgreementUrl;
    }

    //判断当前的用户是否已经登录
    public boolean isLoggedIn() {
        // Logged-in state is simply whether loginUser is set; setLoginUser sets it and
        // clearAccountType resets it to null.
        return loginUser != null;
    }

    public boolean isFbLoginEnabled() {
        return fbLoginEnabled;
    }

    public boolean isGoogleLoginEnabled() {
        return googleLoginEnabled;
    }

    public boolean isTwitterLoginEnabled() {
        return twitterLoginEnabled;
    }

    /**
     * Reports the current user to the login listener: state 0 with uid (the suid), token and user
     * type, or state -1 when no user is set. Like noticeLoginResult, it resets the login click
     * time and clears the listener afterwards, even if the callback throws.
     */
    public void noticeLogout() {
        try {
            if (loginListener != null) {
                Intent intent = new Intent();
                if (loginUser == null) {
                    intent.putExtra("state", -1);
                } else {
                    intent.putExtra("state", 0);
                    intent.putExtra("uid", loginUser.getSuid());
                    intent.putExtra("token", loginUser.getAccessToken());
                    intent.putExtra("userType", loginUser.getUserType());
                }
                loginListener.onResult(intent);
            }
        } finally {
            ClickThrottle.loginClickTime = 0L;
            loginListener = null;
        }
    }
}
