/*
 * Shows the login buttons allowed by the switches from the init step and carries each choice to a
 * logged-in session. A button click is throttled, then tries thirdAutoLogin, which posts a saved
 * token, openid and extra to THIRD_LOGIN. It falls back to ThirdController.login when no token is
 * stored or the server rejects it. A non-tourist third-party success is saved locally and
 * exchanged at THIRD_LOGIN, while a tourist success already carries a UserProfileResponse under
 * "login_result". Successful server logins end in handleLoginResult, which stores the user in
 * SdkSession and either opens SaveAccountDialog or closes every dialog. waitingThirdLogin and
 * loginTimeoutRunnable link onResume to the login callbacks.
 */
package com.misaza.global.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.misaza.global.R;
import com.misaza.global.config.Endpoints;
import com.misaza.global.http.CountReporter;
import com.misaza.global.http.ModelCallback;
import com.misaza.global.loading.LoadingController;
import com.misaza.global.model.ApiResponse;
import com.misaza.global.model.UserProfileResponse;
import com.misaza.global.session.SdkSession;
import com.misaza.global.third.ThirdController;
import com.misaza.global.third.ThirdType;
import com.misaza.global.third.data.PayExtras;
import com.misaza.global.third.listener.PayOrderCallback;
import com.misaza.global.ui.dialog.manger.BaseDialog;
import com.misaza.global.ui.dialog.manger.DialogManager;
import com.misaza.global.util.AppContext;
import com.misaza.global.util.AppLogger;
import com.misaza.global.util.ClickThrottle;
import com.misaza.global.util.HttpClient;
import com.misaza.global.util.LinkTextHelper;
import com.misaza.global.util.Prefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login chooser. It is passed to ThirdController.login as the result listener: onLoginSuccess
 * reports success, onLoginCancel cancellation and onLoginError failure.
 */
public class LoginDialog extends BaseDialog implements View.OnClickListener, PayOrderCallback {

    private TextView touristButton;
    private TextView facebookButton;
    private TextView googleButton;
    private TextView wechatButton;
    private TextView twitterButton;
    private TextView helpButton;
    private TextView userAgreementView;

    private boolean qkLoginEnabled;
    private boolean googleLoginEnabled;
    private boolean fbLoginEnabled;
    private boolean twitterLoginEnabled;
    /**
     * Time of the last accepted login click, in milliseconds; 0 lets the first click through.
     */
    private long lastClickTime = 0;
    
    /**
     * True while a third-party login flow started by this dialog has not reported back; onResume
     * checks it to schedule the loading timeout.
     */
    private boolean waitingThirdLogin = false;

    @Override
    public void setArguments(Map<String, Object> map) {
        super.setArguments(map);
        // Each value is cast and unboxed, so a missing key throws NullPointerException and the
        // caller must pass all five login switches.
        qkLoginEnabled = (boolean) map.get("qkLogin");
        fbLoginEnabled = (boolean) map.get("fbLogin");
        googleLoginEnabled = (boolean) map.get("googleLogin");
        boolean weChatLoginEnabled = (boolean) map.get("wechatLogin");
        twitterLoginEnabled = (boolean) map.get("twitterLogin");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (waitingThirdLogin) {
            waitingThirdLogin = false;
            // When the activity resumes while a third-party flow is pending, loading is hidden
            // after 1000 ms unless a login callback removes this runnable first.
            handler.postDelayed(loginTimeoutRunnable, 1000L);
        }
    }

    public LoginDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void onDismissed() {
        super.onDismissed();
        // Paired with notifyLoginDlgShow(true) in setContentView, so the session sees the dialog
        // as shown only between the two calls.
        SdkSession.getInstance().notifyLoginDlgShow(false);
    }

    @Override
    public void onBackPressed() {
        // Ignore back press
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hg_sdk_dialog_login;
    }

    @Override
    protected void bindViews() {
        helpButton = (TextView) findView(R.id.txt_help);
        userAgreementView = (TextView) findView(R.id.txt_user_agreement);
        LinkTextHelper.setAgreementText(activity, userAgreementView);
        helpButton.setOnClickListener(this);
        touristButton = (TextView) findView(R.id.txt_tourist);
        touristButton.setOnClickListener(this);

        // Check if should show trial account
        boolean showTourist = true;
        // The stored tourist preference is consulted only while the session reports the account as
        // not checked; otherwise the tourist button stays allowed.
        if (!SdkSession.getInstance().isAccountChecked()) {
            int spIsShowTourist = Prefs.getInt(activity, "hgIsShowTourist", -1);
            String strIsShowTourist = Prefs.readString(activity, "hgIsShowTourist");
            Log.d("hgsdk", "spIsShow:" + spIsShowTourist + ",strIsShow:" + strIsShowTourist);
            // Because && binds tighter than ||, the button is hidden when the int pref is 0 or the
            // string pref is "0"; for example int -1 (unset) with string "1" keeps it, and int 0
            // hides it whatever the string is.
            showTourist = !(spIsShowTourist == 0 || !TextUtils.isEmpty(strIsShowTourist) && strIsShowTourist.equals("0"));
        }
        Log.d("hgsdk", "isShowTourist:" + showTourist);

        // The tourist button needs both the qkLogin switch and the stored preference.
        if (!qkLoginEnabled || !showTourist) {
            touristButton.setVisibility(View.GONE);
        }
        facebookButton = (TextView) findView(R.id.txt_facebook);
        facebookButton.setOnClickListener(this);
        if (!fbLoginEnabled) {
            facebookButton.setVisibility(View.GONE);
        }
        googleButton = (TextView) findView(R.id.txt_google);
        googleButton.setOnClickListener(this);
        if (!googleLoginEnabled) {
            googleButton.setVisibility(View.GONE);
        }
        wechatButton = (TextView) findView(R.id.txt_wechat);
        wechatButton.setOnClickListener(this);
        // The WeChat button is hidden whatever switch was passed in.
        wechatButton.setVisibility(View.GONE);
        twitterButton = (TextView) findView(R.id.txt_twitter);
        twitterButton.setOnClickListener(this);
        if (!twitterLoginEnabled) {
            twitterButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == helpButton) {// Open help page
            // Help and agreement clicks are not throttled; only the login buttons are.
            DialogManager.show(activity, HelpSupportDialog.class, getParams().put("key_overlay", true));
        } else if (view == touristButton) {// Login as tourist
            // All login buttons share one throttle, so a tourist click also blocks a Facebook
            // click for the next 3500 ms.
            if (isClickTooFast(System.currentTimeMillis())) {
                return;
            }
            AppContext.loginType = 5;
            showLoading();
            // When a saved-token request was sent, its callbacks take over and the loading
            // indicator stays up until handleLoginResult or the fallback runs.
            if (thirdAutoLogin(ThirdType.TOURIST)) {
                return;
            }
            // Set before the third-party flow starts so that onResume can schedule the loading
            // timeout.
            waitingThirdLogin = true;
            ThirdController.login(activity, ThirdType.TOURIST, this);
        } else if (view == facebookButton) {// Login with Facebook
            if (isClickTooFast(System.currentTimeMillis())) {
                return;
            }
            CountReporter.reportCount(activity, "c_fb_login");
            AppContext.loginType = 1;
            showLoading();
            if (thirdAutoLogin(ThirdType.FB)) {
                // Here loading is hidden as soon as the saved-token request is sent; the onError
                // fallback in thirdAutoLogin shows it again.
                hideLoading();
                return;
            }
            waitingThirdLogin = true;
            ThirdController.login(getActivity(), ThirdType.FB, this);
        } else if (view == googleButton) {// Login with Google
            if (isClickTooFast(System.currentTimeMillis())) {
                return;
            }
            CountReporter.reportCount(activity, "c_gg_login");
            AppContext.loginType = 2;
            showLoading();
            if (thirdAutoLogin(ThirdType.GOOGLE)) {
                hideLoading();
                return;
            }
            waitingThirdLogin = true;
            ThirdController.login(activity, ThirdType.GOOGLE, this);
        } else if (view == twitterButton) {// Login with Twitter
            if (isClickTooFast(System.currentTimeMillis())) {
                return;
            }
            CountReporter.reportCount(activity, "c_tw_login");
            AppContext.loginType = 4;
            showLoading();
            if (thirdAutoLogin(ThirdType.TWITTER)) {
                return;
            }
            waitingThirdLogin = true;
            ThirdController.login(activity, ThirdType.TWITTER, this);
        } else if (view == userAgreementView) {// Open agreement dialog
            DialogManager.show(activity, ProtocolDialog.class, getParams().put("key_overlay", true).put("protocol_type", 0));
        }
    }

    /**
     * Check if click too fast.
     *
     * @param times current time in milliseconds
     * @return if click too fast
     */
    private boolean isClickTooFast(long times) {
        // Rejected clicks do not move lastClickTime, so the window counts from the last accepted
        // click; for example with acceptance at 10000, a click at 12000 is rejected and one at
        // 13600 is accepted.
        if ((times - lastClickTime) < 3500) {
            return true;
        }
        lastClickTime = times;
        return false;
    }

    /**
     * Login automatically with third account once used.
     *
     * @param type third-party type
     * @return true if a saved token was found and the login request was sent
     */
    private boolean thirdAutoLogin(final ThirdType type) {
        // Keys are "hg.account.type.<id>" plus the "openid" and "extra" suffixes. onLoginSuccess
        // writes them for non-tourist types only.
        final String accountType = "hg.account.type." + type.getId(); // It's type of account
        // The three values are read under the type's id key and that key with the "openid" and
        // "extra" suffixes.
        String token = Prefs.getSavedString(activity, accountType); // It's cToken
        String openid = Prefs.getSavedString(activity, accountType + "openid"); // It's cUid
        String extra = Prefs.getSavedString(activity, accountType + "extra"); // It's extra
        Log.d("hgsdk", "thirdAutoLogin hgAccountType:" + accountType);
        // The token and extra are masked in the log; openid is logged as it is.
        Log.d("hgsdk", "thirdAutoLogin token:" + (TextUtils.isEmpty(token) ? "" : "***"));
        Log.d("hgsdk", "thirdAutoLogin openid:" + openid);
        Log.d("hgsdk", "thirdAutoLogin extra:" + (TextUtils.isEmpty(extra) ? "" : "***"));
        // Only the token decides; openid and extra are sent even when empty. Returning false makes
        // onClick start the third-party flow.
        if (LinkTextHelper.isEmptyText(token)) {
            return false;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("userType", type.getId());
        params.put("cToken", token);
        params.put("cUid", openid);
        params.put("extra", extra);
        // newModel returns this instance, which already carries the userType that
        // handleLoginResult compares with the tourist id.
        final UserProfileResponse response = new UserProfileResponse();
        response.setUserType(type.getId());
        Log.d("hgsdk", "thirdAutoLogin do THIRD_LOGIN");
        AppLogger.info("THIRD_LOGIN...04");
        HttpClient.request(getActivity(), Endpoints.ApiPath.THIRD_LOGIN.getUrl(), params, new ModelCallback<UserProfileResponse>() {
            @Override
            public UserProfileResponse newModel() {
                return response;
            }

            @Override
            public void onError(int code, String message) {
                // Saved token rejected: fall back to the third-party login
                waitingThirdLogin = true;
                // Loading is shown again because the Facebook and Google paths hid it right after
                // sending.
                showLoading();
                ThirdController.login(activity, type, LoginDialog.this);
            }

            @Override
            public void onSuccess(UserProfileResponse response, boolean fromCache) {
                handleLoginResult(response);
            }
        });
        // True tells onClick that a request is in flight, so it starts no third-party flow of its
        // own.
        return true;
    }

    @Override
    protected void initLayoutParams() {
        super.initLayoutParams();
        // Sizes the root layout to the base class's dialog width and height and centers it inside
        // the full-screen window set up in setContentView.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                getDialogWidth(), getDialogHeight());
        layoutParams.gravity = Gravity.CENTER;
        findView(R.id.layout_root).setLayoutParams(layoutParams);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        );
        // The window is stretched to match its parent so the centered root can sit over the whole
        // screen.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);

        SdkSession.getInstance().notifyLoginDlgShow(true);
    }

    /**
     * Callback when the third-party login is cancelled.
     *
     * @param thirdType third-party type
     */
    @Override
    public void onLoginCancel(ThirdType thirdType) {
        waitingThirdLogin = false;
        // Removing the timeout keeps a stale hideLoading from running after the flow has already
        // ended.
        handler.removeCallbacks(loginTimeoutRunnable);
        showToast(getString(R.string.hg_str_login_cancle));
        hideLoading();
    }

    /**
     * Callback when the third-party login succeeds.
     *
     * @param thirdType   third-party type
     * @param extra       login result data
     */
    @Override
    public void onLoginSuccess(ThirdType thirdType, PayExtras extra) {
        Log.d("hgsdk", "onLoginSucceed");
        waitingThirdLogin = false;
        handler.removeCallbacks(loginTimeoutRunnable);
        // Closes the shared loading controller directly; the paths below also call hideLoading.
        LoadingController.with(activity).close();

        if (thirdType == ThirdType.TOURIST) {
            Log.d("hgsdk", "onLoginSucceed...if");
            ApiResponse loginResult = (UserProfileResponse) extra.get("login_result");
            // Result code 1 leads to MoreTouristDialog with the server message instead of
            // completing the login.
            if (loginResult.getCode() == 1) {
                hideLoading();
                DialogManager.show(getActivity(), MoreTouristDialog.class,
                        getParams().put("key_overlay", true).put("more_tourist", loginResult.getMsg()), true);
                return;
            }
            UserProfileResponse response = (UserProfileResponse) extra.get("login_result");
            String suid = response.getSuid();
            Log.d("hgsdk", "onLoginSucceed...sUid:" + suid);
            Log.d("hgsdk", "onLoginSucceed...token:" + (TextUtils.isEmpty(response.getAccessToken()) ? "" : "***"));
            Log.d("hgsdk", "onLoginSucceed...loginType:" + response.getUserType());
            // The suid is stored under the game id key, which handleLoginResult later reads to
            // decide whether a non-tourist login offers SaveAccountDialog.
            Prefs.putString(activity, SdkSession.getInstance().getGameId(), suid);
            // Forcing the tourist id sends handleLoginResult down its completion branch.
            response.setUserType(thirdType.getId());
            handleLoginResult(response);
            Log.d("hgsdk", "onLoginSucceed...if return");
            return;
        }

        JSONObject extraJson = new JSONObject();
        // Every extra is copied into JSON; an entry that put rejects is logged and skipped, so the
        // others are still sent.
        for (Map.Entry<String, Object> entry : extra.getExtras().entrySet()) {
            try {
                extraJson.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Save login info
        String accountType = "hg.account.type." + thirdType.getId();
        // Saved before the request is sent, whether or not the server accepts it.
        Prefs.saveString(activity, accountType, extra.getToken());
        Prefs.saveString(activity, accountType + "openid", extra.getOpenId());
        Prefs.saveString(activity, accountType + "extra", extraJson.toString());

        HashMap<String, Object> params = new HashMap<>();
        params.put("userType", thirdType.getId());
        params.put("cToken", extra.getToken());
        params.put("cUid", extra.getOpenId());
        params.put("extra", extraJson.toString());
        final UserProfileResponse response = new UserProfileResponse();
        response.setUserType(thirdType.getId());
        AppLogger.info("THIRD_LOGIN...05");
        HttpClient.request(getActivity(), Endpoints.ApiPath.THIRD_LOGIN.getUrl(), params, new ModelCallback<UserProfileResponse>() {
            @Override
            public UserProfileResponse newModel() {
                return response;
            }

            @Override
            public void onError(int code, String message) {
                // On failure no dialog is closed, so the user can choose a login again.
                showToast(message);
                hideLoading();
            }

            @Override
            public void onSuccess(UserProfileResponse response, boolean fromCache) {
                handleLoginResult(response);
            }
        });
    }

    /**
     * Handle the result of logic steps of login.
     *
     * @param response user profile response
     */
    private void handleLoginResult(UserProfileResponse response) {
        hideLoading();
        // The user is stored in the session before the next screen is chosen.
        SdkSession.getInstance().setLoginUser(response);

        // SaveAccountDialog opens only for a non-tourist user with status 1 when a suid is stored
        // under the game id, such as the one the tourist path writes; for example a Google login
        // with status 1 after a tourist login on this device. Otherwise the login completes here.
        if (response.getUserType() != ThirdType.TOURIST.getId() &&
                response.getStatus() == 1 &&
                !LinkTextHelper.isBlankText(Prefs.getString(activity, SdkSession.getInstance().getGameId()))) {
            Log.d("hgsdk", "loginNext if sUid:" + response.getSuid());
            Log.d("hgsdk", "loginNext if sAccessToken:" + (TextUtils.isEmpty(response.getAccessToken()) ? "" : "***"));
            Log.d("hgsdk", "loginNext if loginType:" + response.getUserType());
            DialogManager.show(getActivity(), SaveAccountDialog.class,
                    getParams().put("key_overlay", true).put("suid", response.getSuid()).put("accessToken", response.getAccessToken()), true);
        } else {
            Log.d("hgsdk", "loginNext else");
            // First-launch bookkeeping runs once: the flag becomes 1 so later logins skip it, and
            // ClickThrottle.onFirstLogin is called only for non-tourist users.
            if (!SdkSession.getInstance().isAccountChecked() &&
                    Prefs.getInt(activity, "hgIsFirstLaunch", 0) == 0) {
                if (response.getUserType() != ThirdType.TOURIST.getId()) {
                    ClickThrottle.onFirstLogin();
                }
                Prefs.putInt(activity, "hgIsFirstLaunch", 1);
            }
            showToast(getString(R.string.hg_str_login_succeed));
            // Closing all dialogs also dismisses this one, which triggers onDismissed.
            DialogManager.closeAll(activity);
        }
    }

    /**
     * Callback when the third-party login fails.
     *
     * @param thirdType   third-party type
     * @param msg         error info
     */
    @Override
    public void onLoginError(ThirdType thirdType, String msg) {
        waitingThirdLogin = false;
        // Same cleanup as a cancel, so no timeout fires after the error message.
        handler.removeCallbacks(loginTimeoutRunnable);
        showToast(msg);
        hideLoading();
    }

    /**
     * Only hides loading: the third-party flow keeps going, and a later callback can still
     * complete the login.
     */
    private Runnable loginTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            hideLoading();
        }
    };
}
