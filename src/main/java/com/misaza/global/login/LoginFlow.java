/*
 * Drives third-party login, account binding and a few account calls by chaining
 * ThirdController.login, HttpClient.post requests and SdkSession state. Outcomes go out through
 * SdkSession.noticeLoginResult or noticeBindResult, or as an Intent handed to an OnResultListener:
 * state 0 is success, -1 is cancel or nothing to do, -2 is failure, and 2 is the parked,
 * unregistered case. Login runs thirdLogin, then cached Prefs credentials, then the third-party
 * dialog, then a registration check that either logs in or parks the credentials for
 * restoreThirdLogin. Binding runs bindByType, then startThirdLogin, then bindThirdAccount, and
 * needs a logged-in session user.
 */
package com.misaza.global.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.misaza.global.OnResultListener;
import com.misaza.global.R;
import com.misaza.global.config.Endpoints;
import com.misaza.global.http.CountReporter;
import com.misaza.global.http.ModelCallback;
import com.misaza.global.http.ReflectModelCallback;
import com.misaza.global.model.ApiResponse;
import com.misaza.global.model.SettingsResponse;
import com.misaza.global.model.StatusResponse;
import com.misaza.global.model.UserInfoResponse;
import com.misaza.global.model.UserProfileResponse;
import com.misaza.global.session.SdkSession;
import com.misaza.global.third.ThirdController;
import com.misaza.global.third.ThirdType;
import com.misaza.global.third.data.PayExtras;
import com.misaza.global.third.listener.PayOrderCallback;
import com.misaza.global.ui.dialog.manger.DialogManager;
import com.misaza.global.loading.LoadingController;
import com.misaza.global.util.ArgChecker;
import com.misaza.global.util.AppLogger;
import com.misaza.global.util.ClickThrottle;
import com.misaza.global.util.LinkTextHelper;
import com.misaza.global.util.Prefs;
import com.misaza.global.util.ResourceIds;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录相关内部流程
 *
 * @description 登录流程封装
 * @usage 统一处理SDK的登录、绑定、BindState
 */
public class LoginFlow {

    /**
     * 使用暂存的第三方登录信息继续登录
     *
     * @param activity 当前Activity
     */
    public static void restoreThirdLogin(final Activity activity) {
        // Reads the credentials that checkThirdRegistration parks when the server replies with
        // status 0. If none are parked, the login is reported as -2 with no message and no request
        // is sent.
        final PayExtras extras = SdkSession.getInstance().getParkedThirdLogin();
        if (extras == null) {
            SdkSession.getInstance().noticeLoginResult(-2, null);
            return;
        }
        // Copies each extra into a JSON object. A pair that JSONObject.put rejects is printed and
        // skipped, so the remaining pairs still go out; bindThirdAccount and
        // checkThirdRegistration use the same loop.
        JSONObject extraObj = new JSONObject();
        for (Map.Entry<String, Object> entry : extras.getExtras().entrySet()) {
            try {
                extraObj.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The credentials are written under hg.account.type.<type id>, plus the suffixes openid
        // and extra, before the request is sent. tryCachedThirdLogin can therefore reuse them on a
        // later thirdLogin even if this request fails.
        String key = "hg.account.type." + extras.getType().getId();
        Prefs.putString(activity, key, extras.getToken());
        Prefs.putString(activity, key + "openid", extras.getOpenId());
        Prefs.putString(activity, key + "extra", extraObj.toString());
        // userType carries the ThirdType id, cToken the third-party token, cUid the open id and
        // extra the JSON string saved just above.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userType", extras.getType().getId());
        params.put("cToken", extras.getToken());
        params.put("cUid", extras.getOpenId());
        params.put("extra", extraObj.toString());
        // newModel returns this pre-filled instance, so the user type set here is on the object
        // the reply is read into, which onSuccess stores as the login user.
        final UserProfileResponse userProfile = new UserProfileResponse();
        userProfile.setUserType(extras.getType().getId());
        AppLogger.info("THIRD_LOGIN...01");
        com.misaza.global.util.HttpClient.post(activity, Endpoints.ApiPath.THIRD_LOGIN.getUrl(), params, new ModelCallback<UserProfileResponse>() {
            @Override
            public UserProfileResponse newModel() {
                return userProfile;
            }

            @Override
            public void onError(int code, String err) {
                // Because the parked credentials are cleared here too, a second restore attempt
                // after a failure is reported as -2 at the null check without any request.
                SdkSession.getInstance().noticeLoginResult(-2, err);
                SdkSession.getInstance().setParkedThirdLogin(null);
            }

            @Override
            public void onSuccess(UserProfileResponse response, boolean fromCache) {
                // The parked credentials are cleared after the reply in both outcomes, so one
                // parked set feeds at most one THIRD_LOGIN request from this method.
                SdkSession.getInstance().setLoginUser(response);
                SdkSession.getInstance().noticeLoginResult(0, response.getMsg());
                SdkSession.getInstance().setParkedThirdLogin(null);
            }
        });
    }

    /**
     * 绑定第三方账号
     *
     * @param activity 当前Activity
     * @param userType 绑定的类型
     */
    public static void bindByType(final Activity activity, int userType) {
        // Without a logged-in user, this reports -2 with the localized login-first string and bind
        // type 0. It also closes the dialog, and the third-party step is never opened.
        if (SdkSession.getInstance().getLoginUser() == null) {
            SdkSession.getInstance().noticeBindResult(-2, activity.getString(ResourceIds.getId(activity, R.string.hg_str_login_before)), 0);
            DialogManager.dismiss(activity);
            return;
        }
        // For an id with no ThirdType, ArgChecker.check is given a false condition; the following
        // return stops the flow whatever that call does.
        ThirdType type = ThirdType.fromId(userType);
        if (type == null) {
            ArgChecker.check(type != null, "userType is not support!");
            return;
        }
        startThirdLogin(activity, type);
    }

    /**
     * 查询账号的第三方绑定状态
     *
     * @param activity 当前Activity
     * @param callback 操作回调
     */
    public static void queryBindState(final Activity activity, final OnResultListener callback) {
        // Without a login user, the callback gets state -2 and the login-first string, and no
        // request is made. Every branch checks for a null callback.
        if (SdkSession.getInstance().getLoginUser() == null) {
            Intent intent = new Intent();
            intent.putExtra("state", -2);
            intent.putExtra("msg", activity.getString(ResourceIds.getId(activity, R.string.hg_str_login_before)));
            if (callback != null) {
                callback.onResult(intent);
            }
            return;
        }
        String token = SdkSession.getInstance().getLoginUser().getAccessToken();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("accessToken", token);
        // On success the raw JSON of the reply is passed unchanged as the bindState extra, so any
        // parsing of the individual bindings is left to the caller.
        com.misaza.global.util.HttpClient.post(activity, Endpoints.ApiPath.QUERY_BIND.getUrl(), params, new ModelCallback<UserInfoResponse>() {
            @Override
            public UserInfoResponse newModel() {
                return new UserInfoResponse();
            }

            @Override
            public void onError(int code, String err) {
                Intent intent = new Intent();
                intent.putExtra("state", -2);
                intent.putExtra("msg", err);
                if (callback != null) {
                    callback.onResult(intent);
                }
            }

            @Override
            public void onSuccess(UserInfoResponse response, boolean fromCache) {
                Intent intent = new Intent();
                intent.putExtra("state", 0);
                intent.putExtra("msg", response.getMsg());
                intent.putExtra("bindState", response.getRawJson());
                if (callback != null) {
                    callback.onResult(intent);
                }
            }
        });
    }

    /**
     * 设置账号密码
     *
     * @param activity 当前Activity
     * @param password 账号密码
     * @param callback 操作回调
     */
    public static void setAccountPassword(final Activity activity, String password, final OnResultListener callback) {
        final String TAG = "hgsdk";
        AppLogger.info(TAG, "setAccountPassword");
        if (SdkSession.getInstance().getLoginUser() == null) {
            AppLogger.info(TAG, "setAccountPassword...but not login, return");
            Intent intent = new Intent();
            intent.putExtra("state", -2);
            intent.putExtra("msg", activity.getString(ResourceIds.getId(activity, R.string.hg_str_login_before)));
            if (callback != null) {
                callback.onResult(intent);
            }
            return;
        }
        //已经设置过密码，不需要重新设置了
        if (SdkSession.getInstance().getLoginUser().getPwdStatus() == 1) {
            if (callback != null) {
                AppLogger.info(TAG, "setAccountPassword...already set, return");
                Intent intent = new Intent();
                intent.putExtra("state", -1);
                callback.onResult(intent);
            }
            return;
        }
        String token = SdkSession.getInstance().getLoginUser().getAccessToken();
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("accessToken", token);
        param.put("password", password);
        // pwdStatus on the session user is not changed here after success, so a later call checks
        // the value the user object already held.
        com.misaza.global.util.HttpClient.post(activity, Endpoints.ApiPath.SET_PWD.getUrl(), param, new ModelCallback<ApiResponse>() {
            @Override
            public ApiResponse newModel() {
                return new ApiResponse();
            }

            @Override
            public void onError(int code, String err) {
                AppLogger.info(TAG, "setAccountPassword onFailure statusCode:" + code + ",err:" + err);
                if (callback != null) {
                    Intent intent = new Intent();
                    intent.putExtra("state", -2);
                    intent.putExtra("msg", err);
                    callback.onResult(intent);
                }
            }

            @Override
            public void onSuccess(ApiResponse response, boolean fromCache) {
                AppLogger.info(TAG, "setAccountPassword success");
                if (callback != null) {
                    Intent intent = new Intent();
                    intent.putExtra("state", 0);
                    intent.putExtra("msg", response.getMsg());
                    callback.onResult(intent);
                }
            }
        });

    }

    /**
     * SDK初始化流程
     *
     * @param activity 当前Activity
     */
    public static void initSdk(final Activity activity) {
        // The request carries only the smd5 value from ClickThrottle. A successful reply fills the
        // agreement, privacy and rule URLs kept in SdkSession.
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("smd5", ClickThrottle.getSmd5(activity));
        com.misaza.global.util.HttpClient.post(activity, Endpoints.ApiPath.INIT.getUrl(), param, new ModelCallback<SettingsResponse>() {
            @Override
            public SettingsResponse newModel() {
                return new SettingsResponse();
            }

            // On failure the three session URLs keep whatever values they held before.
            @Override
            public void onError(int code, String err) {
                // ignore init failure
            }

            @Override
            public void onSuccess(SettingsResponse response, boolean fromCache) {
                if (response == null) {
                    return;
                }
                SdkSession.getInstance().setUserAgreementUrl(response.getUserAgreementUrl());
                SdkSession.getInstance().setPrivacyUrl(response.getPrivacyUrl());
                SdkSession.getInstance().setRuleUrl(response.getRuleUrl());
            }
        });
    }

    /**
     * 统计Facebook等按钮点击量
     *
     * @param activity 当前Activity
     * @param type     登陆或绑定类型
     */
    public static void reportLoginEvent(Activity activity, int type) {
        // 统计facebook等按钮的点击量
        String tag;
        // Only the FB, Google and Twitter ids map to a count tag. For example, the Google id
        // reports c_gg_login, while any other id, TOURIST included, returns without reporting.
        if (type == ThirdType.FB.getId()) {
            tag = "c_fb_login";
        } else if (type == ThirdType.GOOGLE.getId()) {
            tag = "c_gg_login";
        } else if (type == ThirdType.TWITTER.getId()) {
            tag = "c_tw_login";
        } else {
            return;
        }
        CountReporter.reportCount(activity, tag);
    }

    /**
     * 绑定第三方账号流程
     *
     * @param activity    当前Activity
     * @param type        绑定的类型
     * @param accessToken 登录hg sdk后返回的ACCESSTOKEN
     * @param extras      第三方登录返回的参数
     */
    private static void bindThirdAccount(final Activity activity, final int type, String accessToken, final PayExtras extras) {
        // extras must be non-null here; it is the object passed to onLoginSuccess in
        // startThirdLogin.
        JSONObject extraObj = new JSONObject();
        for (Map.Entry<String, Object> entry : extras.getExtras().entrySet()) {
            try {
                extraObj.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Unlike the login requests, the bind request also sends the current user's access token,
        // and the third-party credentials are not written to Prefs.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userType", type);
        params.put("accessToken", accessToken);
        params.put("cToken", extras.getToken());
        params.put("cUid", extras.getOpenId());
        params.put("extra", extraObj.toString());
        com.misaza.global.util.HttpClient.post(activity, Endpoints.ApiPath.THIRD_BIND.getUrl(), params, new ModelCallback<UserProfileResponse>() {
            @Override
            public UserProfileResponse newModel() {
                return new UserProfileResponse();
            }

            @Override
            public void onError(int code, String err) {
                // Failure reports -2 with bind type 0 and closes the dialog, leaving the session
                // user as it was.
                SdkSession.getInstance().noticeBindResult(-2, err, 0);
                DialogManager.dismiss(activity);
            }

            @Override
            public void onSuccess(UserProfileResponse response, boolean fromCache) {
                // On a successful bind, the preference stored under the game id is removed before
                // the session user is replaced. A refused bind (a non-zero code) keeps both.
                if (response.getCode() == 0) {
                    Prefs.remove(activity, SdkSession.getInstance().getGameId());
                    SdkSession.getInstance().updateLoginUser(response);
                }
                // The server message and the bound type id are then reported with state 0,
                // ClickThrottle is reset and the dialog closes.
                SdkSession.getInstance().noticeBindResult(0, response.getMsg(), type);
                ClickThrottle.reset();
                DialogManager.dismiss(activity);
            }
        });
    }

    /**
     * 未绑定账号，检查账号是否注册，如注册自动插入登录流程
     *
     * @param activity 当前Activity
     * @param type     检查账号是否存在的类型
     * @param extras   第三方登录回调参数
     */
    private static void checkThirdRegistration(final Activity activity, final ThirdType type, final PayExtras extras) {
        JSONObject extraObj = new JSONObject();
        for (Map.Entry<String, Object> entry : extras.getExtras().entrySet()) {
            try {
                extraObj.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userType", type.getId());
        params.put("cToken", extras.getToken());
        params.put("cUid", extras.getOpenId());
        params.put("extra", extraObj.toString());
        // The reply's status picks the branch: 0 parks the credentials and reports 2, while any
        // other value saves them to Prefs and logs in through THIRD_LOGIN at once.
        com.misaza.global.util.HttpClient.post(activity, Endpoints.ApiPath.CHECK_REG.getUrl(), params, new ModelCallback<StatusResponse>() {
            @Override
            public StatusResponse newModel() {
                return new StatusResponse();
            }

            @Override
            public void onError(int code, String err) {
                SdkSession.getInstance().noticeLoginResult(-2, err);
                DialogManager.dismiss(activity);
            }

            @Override
            public void onSuccess(StatusResponse response, boolean fromCache) {
                // Nothing is written to Prefs on this branch, so tryCachedThirdLogin cannot reuse
                // these credentials until restoreThirdLogin runs and saves them.
                if (response.getStatus() == 0) {
                    SdkSession.getInstance().setParkedThirdLogin(extras);
                    SdkSession.getInstance().noticeLoginResult(2, response.getMsg());
                    DialogManager.dismiss(activity);
                } else {
                    // These are the same keys that restoreThirdLogin writes and that
                    // tryCachedThirdLogin reads back.
                    String key = "hg.account.type." + type.getId();
                    Prefs.putString(activity, key, extras.getToken());
                    Prefs.putString(activity, key + "openid", extras.getOpenId());
                    Prefs.putString(activity, key + "extra", extraObj.toString());
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("userType", type.getId());
                    params.put("cToken", extras.getToken());
                    params.put("cUid", extras.getOpenId());
                    params.put("extra", extraObj.toString());
                    final UserProfileResponse userProfile = new UserProfileResponse();
                    userProfile.setUserType(type.getId());
                    AppLogger.info("THIRD_LOGIN...03");
                    // As in restoreThirdLogin, newModel hands over the instance pre-filled with
                    // the user type, and the reply is read into it.
                    com.misaza.global.util.HttpClient.post(activity, Endpoints.ApiPath.THIRD_LOGIN.getUrl(), params, new ModelCallback<UserProfileResponse>() {
                        @Override
                        public UserProfileResponse newModel() {
                            return userProfile;
                        }

                        @Override
                        public void onError(int code, String err) {
                            SdkSession.getInstance().noticeLoginResult(-2, err);
                            DialogManager.dismiss(activity);
                        }

                        @Override
                        public void onSuccess(UserProfileResponse response, boolean fromCache) {
                            // Success stores the user, reports 0 and closes the dialog. The
                            // credentials remain in Prefs for the next thirdLogin.
                            SdkSession.getInstance().setLoginUser(response);
                            SdkSession.getInstance().noticeLoginResult(0, response.getMsg());
                            DialogManager.dismiss(activity);
                        }
                    });
                }
            }
        });
    }


    /**
     * 通过第三方登录
     *
     * @param activity 当前Activity
     * @param userType 登录的第三方类型
     */
    public static void thirdLogin(Activity activity, int userType) {
        //检测是否支持登陆
        ThirdType type = ThirdType.fromId(userType);
        if (type == null) {
            ArgChecker.check(type != null, "userType is not support!");
            return;
        }

        // 统计facebook等按钮的点击量
        reportLoginEvent(activity, userType);

        // 第一步尝试使用缓存信息请求服务器登录
        if (tryCachedThirdLogin(activity, type)) {
            // tryCachedThirdLogin returns true as soon as a cached request is sent. Its own error
            // path falls back to thirdLoginFlow, so the dialog is not opened here as well.
            return;
        }

        // 第二步 调用第三方登录窗口并请求服务器登录
        thirdLoginFlow(activity, type);
    }

    /**
     * 调用第三方登录并绑定到当前账号
     *
     * @param activity 当前Activity
     * @param type     第三方登录类型
     */
    private static void startThirdLogin(final Activity activity, final ThirdType type) {
        // Cancel and error go through noticeBindResult with type 0; only onLoginSuccess moves on
        // to the server bind.
        ThirdController.login(activity, type, new PayOrderCallback() {
            @Override
            public void onLoginCancel(ThirdType type) {
                // onLoginCancel is reported as -1, separate from errors, which report -2.
                SdkSession.getInstance().noticeBindResult(-1, null, 0);
                DialogManager.dismiss(activity);
            }

            @Override
            public void onLoginSuccess(ThirdType type, PayExtras extras) {
                // The access token is read from the session when the third-party step completes,
                // not when bindByType checked for a logged-in user.
                bindThirdAccount(activity, type.getId(), SdkSession.getInstance().getLoginUser().getAccessToken(), extras);
            }

            @Override
            public void onLoginError(ThirdType type, String err) {
                SdkSession.getInstance().noticeBindResult(-2, err, 0);
                DialogManager.dismiss(activity);
            }
        });
    }

    /**
     * 通过第三方登录(不用缓存)
     *
     * @param activity 当前的Activity
     * @param userType 登录的第三方
     */
    public static void thirdLoginNoCache(Activity activity, int userType) {
        //检测是否支持登陆
        ThirdType type = ThirdType.fromId(userType);
        if (type == null) {
            ArgChecker.check(type != null, "userType is not support!");
            return;
        }
        // This skips reportLoginEvent and the Prefs cache, so the third-party dialog opens even
        // when saved credentials exist.
        thirdLoginFlow(activity, type);
    }


    /**
     * 第三方登录流程
     *
     * @param activity 当前Activity
     * @param type     登录使用的第三方登录类型
     */
    private static void thirdLoginFlow(final Activity activity, final ThirdType type) {
        // Cancel reports -1 and error reports -2 through noticeLoginResult. Success either
        // finishes a tourist login locally or hands the extras to checkThirdRegistration.
        ThirdController.login(activity, type, new PayOrderCallback() {
            @Override
            public void onLoginCancel(ThirdType type) {
                SdkSession.getInstance().noticeLoginResult(-1, null);
                DialogManager.dismiss(activity);
            }

            @Override
            public void onLoginSuccess(ThirdType type, PayExtras extras) {
                // The loading indicator closes on both branches, but on the non-tourist branch
                // DialogManager stays open until checkThirdRegistration reports.
                LoadingController.with(activity).dismiss();
                // For TOURIST the extras already hold a UserProfileResponse under login_result, so
                // no server request follows. A code of 1 is reported as -2 with its message.
                if (type == ThirdType.TOURIST) {
                    final ApiResponse apiResponse = (UserProfileResponse) extras.get("login_result");
                    if (apiResponse.getCode() == 1) {
                        SdkSession.getInstance().noticeLoginResult(-2, apiResponse.getMsg());
                        DialogManager.dismiss(activity);
                        return;
                    }
                    UserProfileResponse profile = (UserProfileResponse) extras.get("login_result");
                    String suid = profile.getSuid();
                    // The suid is saved keyed by the game id, which is the key loginWithSuid
                    // passes to Prefs.getSavedUid.
                    Prefs.saveUid(activity, SdkSession.getInstance().getGameId(), suid);
                    profile.setUserType(type.getId());
                    Log.d("hgsdk", "UserManager thirdLogin sUid:" + suid);
                    SdkSession.getInstance().setLoginUser(profile);
                    SdkSession.getInstance().noticeLoginResult(0, profile.getMsg());
                    DialogManager.dismiss(activity);
                    return;
                }
                checkThirdRegistration(activity, type, extras);
            }

            @Override
            public void onLoginError(ThirdType type, String err) {
                SdkSession.getInstance().noticeLoginResult(-2, err);
                DialogManager.dismiss(activity);
            }
        });
    }

    /**
     * 尝试使用缓存的第三方登录信息请求登录
     *
     * @param activity 当前Activity
     * @param type     登录的第三方类型
     * @return 没有缓存信息时返回false，已发起登录请求时返回true
     */
    private static boolean tryCachedThirdLogin(final Activity activity, final ThirdType type) {
        // Reads the credentials that restoreThirdLogin or checkThirdRegistration saved. If
        // LinkTextHelper.isEmptyText judges the token empty, nothing is cached and the method
        // returns false; openid and extra are sent exactly as read.
        String key = "hg.account.type." + type.getId();
        String token = Prefs.getString(activity, key);
        String openid = Prefs.getString(activity, key + "openid");
        String extraStr = Prefs.getString(activity, key + "extra");

        if (LinkTextHelper.isEmptyText(token)) {
            return false;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userType", type.getId());
        params.put("cToken", token);
        params.put("cUid", openid);
        params.put("extra", extraStr);
        final UserProfileResponse profile = new UserProfileResponse();
        profile.setUserType(type.getId());
        AppLogger.info("THIRD_LOGIN...02");
        com.misaza.global.util.HttpClient.post(activity, Endpoints.ApiPath.THIRD_LOGIN.getUrl(), params, new ModelCallback<UserProfileResponse>() {
            @Override
            public UserProfileResponse newModel() {
                return profile;
            }

            // The fallback runs inside this callback, after tryCachedThirdLogin has already
            // returned true. A rejected token is not removed from Prefs, so the next thirdLogin
            // tries it again first.
            @Override
            public void onError(int code, String err) {
                // 如果失败转入第三方登陆流程
                thirdLoginFlow(activity, type);
            }

            @Override
            public void onSuccess(UserProfileResponse response, boolean fromCache) {
                // Success reaches the same end state as thirdLoginFlow's tourist branch: the
                // loading indicator and dialog close, and the user is stored and reported with 0.
                LoadingController.with(activity).dismiss();
                SdkSession.getInstance().setLoginUser(response);
                SdkSession.getInstance().noticeLoginResult(0, response.getMsg());
                DialogManager.dismiss(activity);
            }
        });
        // true means a request was sent, not that login succeeded; the outcome arrives later
        // through the callbacks.
        return true;
    }

    /**
     * 通过uid登录游戏
     *
     * @param activity 当前Activity
     * @param password 游戏账号的密码
     * @param callback 操作回调
     */
    public static void loginWithSuid(final Activity activity, String password, final OnResultListener callback) {
        final String TAG = "hgsdk";
        AppLogger.info(TAG, "startLoginWithSuid");
        // The suid is the one saved under the game id by a tourist login or an earlier successful
        // loginWithSuid. No session login is required here.
        String suid = Prefs.getSavedUid(activity, SdkSession.getInstance().getGameId());
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("suid", suid);
        param.put("password", password);
        // Unlike the other requests, the model class is given to ReflectModelCallback rather than
        // supplied by a newModel override.
        com.misaza.global.util.HttpClient.post(activity, Endpoints.ApiPath.UN_NAME_LOGIN.getUrl(), param, new ReflectModelCallback<UserProfileResponse>(UserProfileResponse.class) {
            @Override
            public void onError(int code, String err) {
                AppLogger.info(TAG, "startLoginWithSuid...onFailure statusCode:" + code);
                Intent intent = new Intent();
                intent.putExtra("state", -2);
                intent.putExtra("msg", err);
                if (callback != null) {
                    callback.onResult(intent);
                }
            }

            @Override
            public void onSuccess(UserProfileResponse response, boolean fromCache) {
                AppLogger.info(TAG, "startLoginWithSuid...onSuccess");
                // The saved uid and the session user are updated with or without a callback.
                Intent intent = new Intent();
                intent.putExtra("state", 0);
                intent.putExtra("msg", response.getMsg());
                if (response != null) {
                    // The uid, token, userType and pwdStatus extras let the caller read the result
                    // without going through SdkSession.
                    intent.putExtra("uid", response.getSuid()); // 用户编号
                    intent.putExtra("token", response.getAccessToken()); // 令牌
                    AppLogger.info(TAG, "startLoginWithSuid...onSuccess getLoginType:" + response.getUserType());
                    intent.putExtra("userType", response.getUserType());
                    intent.putExtra("pwdStatus", response.getPwdStatus());
                    String sUid = response.getSuid();
                    // A refusal (a wrong password) carries no suid, so the saved one stays.
                    if (response.getCode() == 0) {
                        Prefs.saveUid(activity, SdkSession.getInstance().getGameId(), sUid);
                    }
                    // Once set, this user is what setAccountPassword, queryBindState and
                    // bindByType check for a login.
                    SdkSession.getInstance().setLoginUser(response);
                }
                if (callback != null) {
                    callback.onResult(intent);
                }
            }
        });
    }
}
