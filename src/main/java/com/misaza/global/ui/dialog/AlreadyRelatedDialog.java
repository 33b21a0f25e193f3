/*
 * Shows which third-party accounts are linked to the session's login user and lets the user link
 * one that is not. onShow sends the bind-status query with the user's access token, and its
 * success callback fills the title and each platform row; only unlinked rows get this dialog as
 * their click listener. A row click sets awaitingThirdParty, shows loading and starts
 * ThirdController.login with this dialog as the callback. onLoginSuccess posts the bind request
 * with the returned PayExtras, and its response opens either a failure dialog or a tip dialog.
 * onResume and the login callbacks share hideLoadingTask so that loading is cleared whether or not
 * a callback arrives.
 */
package com.misaza.global.ui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misaza.global.R;
import com.misaza.global.config.Endpoints.ApiPath;
import com.misaza.global.http.ModelCallback;
import com.misaza.global.model.UserInfoResponse;
import com.misaza.global.model.UserProfileResponse;
import com.misaza.global.session.SdkSession;
import com.misaza.global.third.ThirdController;
import com.misaza.global.third.ThirdType;
import com.misaza.global.third.data.PayExtras;
import com.misaza.global.third.listener.PayOrderCallback;
import com.misaza.global.ui.dialog.manger.BaseDialog;
import com.misaza.global.ui.dialog.manger.DialogManager;
import com.misaza.global.util.ClickThrottle;
import com.misaza.global.util.HttpClient;
import com.misaza.global.util.Prefs;
import com.misaza.global.util.ResourceIds;
import com.misaza.global.widget.fancybuttons.DeviceIdProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlreadyRelatedDialog extends BaseDialog implements View.OnClickListener, PayOrderCallback {
    private ImageView closeImage;
    private LinearLayout heroIdLayout;
    private TextView fbStatusText;
    private TextView fbNickText;
    private LinearLayout fbLayout;
    private TextView googleStatusText;
    private TextView googleNickText;
    private LinearLayout googleLayout;
    private TextView twitterStatusText;
    private TextView twitterNickText;
    private LinearLayout twitterLayout;
    private TextView wechatStatusText;
    private TextView wechatNickText;
    private LinearLayout wechatLayout;
    /**
     * Set to true by a row click and cleared by any login callback or by the next onResume. This
     * means only the first resume after a login attempt schedules hideLoadingTask.
     */
    private boolean awaitingThirdParty = false;

    public AlreadyRelatedDialog(Activity activity) {
        super(activity);
    }

    /**
     * Each PayExtras entry is copied into a JSON object sent as the "extra" string. An entry that
     * JSONObject.put rejects is logged and left out, and the rest are still sent. userType is the
     * ThirdType id, and cToken and cUid come from the third-party login. Loading was shown at the
     * row click and is hidden by both callbacks below.
     */
    private void bindThirdAccount(int userType, String accessToken, PayExtras payExtras) {
        JSONObject extraObject = new JSONObject();
        for (Map.Entry<String, Object> entry : payExtras.getExtras().entrySet()) {
            try {
                extraObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userType", userType);
        params.put("accessToken", accessToken);
        params.put("cToken", payExtras.getToken());
        params.put("cUid", payExtras.getOpenId());
        params.put("extra", extraObject.toString());
        HttpClient.post(activity, ApiPath.THIRD_BIND.getUrl(), params, new ModelCallback<UserProfileResponse>() {
            @Override
            public UserProfileResponse newModel() {
                return new UserProfileResponse();
            }

            @Override
            public void onError(int statusCode, String statusDesc) {
                hideLoading();
                // The server's statusDesc becomes error_msg in an overlay RelationFailedDialog.
                // The session user is not touched on this path.
                DialogManager.show(activity, RelationFailedDialog.class, getParams().put("key_overlay", true)
                                .put("error_msg", statusDesc)
                );
            }

            @Override
            public void onSuccess(UserProfileResponse userResponse, boolean fromCache) {
                hideLoading();
                // The session's login user is replaced by the bind response before the tip dialog
                // opens. A refused bind (a non-zero code) keeps the stored guest account and user.
                if (userResponse.getCode() == 0) {
                    Prefs.clearAccount(activity, SdkSession.getInstance().getGameId());
                    SdkSession.getInstance().updateLoginUser(userResponse);
                }
                // 进行绑定提醒弹框
                DialogManager.show(activity, RelationTipDialog.class, getParams().put("key_overlay", true), true);
                ClickThrottle.reset();
            }
        });
    }

    /**
     * Assigned in bindViews and written only by the bind-status callback, which sets the welcome
     * title.
     */
    private TextView titleText;

    /**
     * On error only the loading is hidden, so the rows keep their layout defaults and never get a
     * click listener. On success the title and hero row are set from the login user's type, and
     * then each of the four rows is filled the same way.
     */
    private void queryBindStatus(String accessToken) {
        showLoading();
        Map<String, Object> maps = new HashMap<>();
        maps.put("accessToken", accessToken);
        HttpClient.post(activity, ApiPath.QUERY_BIND.getUrl(), maps, new ModelCallback<UserInfoResponse>() {
            @Override
            public UserInfoResponse newModel() {
                return new UserInfoResponse();
            }

            @Override
            public void onError(int statusCode, String statusDesc) {
                hideLoading();

            }

            @Override
            public void onSuccess(UserInfoResponse userInfoResponse, boolean fromCache) {
                hideLoading();
                String uid = SdkSession.getInstance().getLoginUser().getUid();
                // Any non-tourist user sees the welcome text followed by the uid and the hero row.
                // A tourist sees the tourist welcome, and the hero row is hidden.
                if (SdkSession.getInstance().getLoginUser().getUserType() != ThirdType.TOURIST.getId()) {
                    titleText.setText(getString(R.string.hg_str_welcome_hero)+uid);
                    heroIdLayout.setVisibility(View.VISIBLE);
                } else {
                    titleText.setText(getString(R.string.hg_str_welcome_tourist));
                    heroIdLayout.setVisibility(View.GONE);
                }
                // Only the value 1 counts as linked. Any other value, 0 included, takes the
                // unlinked branch.
                if (userInfoResponse.getFbBind() == 1) {
                    fbStatusText.setText(getString(R.string.hg_str_already_rela));
                    fbNickText.setText(userInfoResponse.getFbNickName());
                    ClickThrottle.reset();
                } else {

                    fbStatusText.setText("  " + getString(R.string.hg_str_relation));
                    String countryCode = DeviceIdProvider.getRegion(activity);
                    // The string constant is on the left of equals, so a null region takes the
                    // else branch and shows the platform name. Region "de" gives an empty label,
                    // and "DE" shows the name, because the comparison is case-sensitive.
                    if ("in".equals(countryCode) || "de".equals(countryCode)
                            || "ru".equals(countryCode)) {
                        fbNickText.setText("");
                    } else {
                        fbNickText.setText(getString(R.string.hg_str_facebook));
                    }
                    // A click listener is attached only here, so linked rows do nothing when
                    // tapped.
                    fbLayout.setOnClickListener(AlreadyRelatedDialog.this);
                    // setPadding works in pixels, so this is a right padding of 10 px whatever the
                    // screen density.
                    fbLayout.setPadding(0, 0, 10, 0);
                    fbLayout.setBackgroundDrawable(activity.getResources().getDrawable(ResourceIds.getId(activity, R.drawable.hg_sdk_relate_text_bg)));

                }
                if (userInfoResponse.getGoogleBind() == 1) {
                    googleStatusText.setText(getString(R.string.hg_str_already_rela));
                    googleNickText.setText(userInfoResponse.getGoogleNickName());
                    ClickThrottle.reset();
                } else {
                    googleStatusText.setText("  " + getString(R.string.hg_str_relation));
                    String countryCode = DeviceIdProvider.getRegion(activity);
                    if ("in".equals(countryCode) || "de".equals(countryCode)
                            || "ru".equals(countryCode)) {
                        googleNickText.setText("");
                    } else {
                        googleNickText.setText(getString(R.string.hg_str_google) + "  ");
                    }
                    googleLayout.setOnClickListener(AlreadyRelatedDialog.this);
                    googleLayout.setPadding(0, 0, 10, 0);
                    googleLayout.setBackgroundDrawable(activity.getResources().getDrawable(ResourceIds.getId(activity, R.drawable.hg_sdk_relate_text_bg)));
                }
                if (userInfoResponse.getWeChatBind() == 1) {
                    wechatStatusText.setText(getString(R.string.hg_str_already_rela));
                    wechatNickText.setText(userInfoResponse.getWeChatNickName());
                    ClickThrottle.reset();
                } else {
                    wechatStatusText.setText("  " + getString(R.string.hg_str_relation));
                    String countryCode = DeviceIdProvider.getRegion(activity);
                    if ("in".equals(countryCode) || "de".equals(countryCode)
                            || "ru".equals(countryCode)) {
                        wechatNickText.setText("");
                    } else {
                        wechatNickText.setText(getString(R.string.hg_str_wechat));
                    }
                    wechatLayout.setOnClickListener(AlreadyRelatedDialog.this);
                    wechatLayout.setPadding(0, 0, 10, 0);
                    wechatLayout.setBackgroundDrawable(activity.getResources().getDrawable(ResourceIds.getId(activity, R.drawable.hg_sdk_relate_text_bg)));
                }
                if (userInfoResponse.getTwitterBind() == 1) {
                    twitterStatusText.setText(getString(R.string.hg_str_already_rela));
                    twitterNickText.setText(userInfoResponse.getTwitterNickName());
                    ClickThrottle.reset();
                } else {
                    twitterStatusText.setText("  " + getString(R.string.hg_str_relation));
                    String countryCode = DeviceIdProvider.getRegion(activity);
                    if ("in".equals(countryCode) || "de".equals(countryCode)
                            || "ru".equals(countryCode)) {
                        twitterNickText.setText("");
                    } else {
                        twitterNickText.setText(getString(R.string.hg_str_twitter));
                    }
                    twitterLayout.setOnClickListener(AlreadyRelatedDialog.this);
                    twitterLayout.setPadding(0, 0, 10, 0);
                    twitterLayout.setBackgroundDrawable(activity.getResources().getDrawable(ResourceIds.getId(activity, R.drawable.hg_sdk_relate_text_bg)));
                }
            }
        });
    }

    @Override
    public void onLoginCancel(ThirdType type) {
        awaitingThirdParty = false;
        handler.removeCallbacks(hideLoadingTask);
        hideLoading();
        showToast(getString(R.string.hg_str_login_cancle));
    }

    @Override
    public void onLoginSuccess(ThirdType type, PayExtras payExtras) {
        awaitingThirdParty = false;
        handler.removeCallbacks(hideLoadingTask);
        // The session's own access token identifies the account to bind to. The third-party token
        // and uid travel in payExtras. Removing hideLoadingTask above keeps loading on screen
        // while this request runs.
        bindThirdAccount(type.getId(), SdkSession.getInstance().getLoginUser().getAccessToken(), payExtras);
    }

    @Override
    public void onLoginError(ThirdType type, String errorMsg) {
        awaitingThirdParty = false;
        handler.removeCallbacks(hideLoadingTask);
        hideLoading();
        showToast(errorMsg);
    }

    /**
     * One shared instance lets removeCallbacks cancel exactly the runnable that onResume posted.
     */
    private Runnable hideLoadingTask = new Runnable() {
        @Override
        public void run() {
            hideLoading();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The host activity resumes when the user comes back from the login screen. If no login
        // callback removes the task within 1000 ms, loading is hidden. If a callback arrives
        // first, it cancels the task.
        if (awaitingThirdParty) {
            awaitingThirdParty = false;
            handler.postDelayed(hideLoadingTask, 1000);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hg_sdk_dialog_already_relate;
    }

    @Override
    public void onClick(View view) {
        if (view == closeImage) {
            onBackPressed();
        } else if (view == fbLayout) {
            awaitingThirdParty = true;
            showLoading();
            ThirdController.login(getActivity(), ThirdType.FB, this);
        } else if (view == googleLayout) {
            awaitingThirdParty = true;
            showLoading();
            ThirdController.login(activity, ThirdType.GOOGLE, this);
        } else if (view == twitterLayout) {
            awaitingThirdParty = true;
            showLoading();
            ThirdController.login(activity, ThirdType.TWITTER, this);
        }else if (view == heroIdLayout) {
            // The overlay ProtocolDialog gets protocol_type 1. HelpSupportDialog passes 0 for its
            // agreement link.
            DialogManager.show(activity, ProtocolDialog.class, getParams().put("key_overlay", true)
                    .put("protocol_type", 1));

        }
    }

    @Override
    protected void bindViews() {
        // Only the close image and the hero row get listeners here. The platform rows are wired up
        // later by the bind-status callback.
        closeImage = findView(R.id.img_close);
        closeImage.setOnClickListener(this);
        titleText = findView(R.id.txt_title);
        heroIdLayout= findView(R.id.layout_heroid);
        heroIdLayout.setOnClickListener(this);
        fbStatusText = findView(R.id.txt_isRelation_fb);
        fbNickText = findView(R.id.txt_fb_nick);
        fbLayout = findView(R.id.layout_relate_fb);
        // Each login row stays hidden unless its session switch is on: Facebook depends on
        // isFbLoginEnabled, Google on isGoogleLoginEnabled and Twitter on isTwitterLoginEnabled. The
        // WeChat row is always hidden.
        if (!SdkSession.getInstance().isFbLoginEnabled()) {
            fbLayout.setVisibility(View.GONE);
        }
        googleStatusText = findView(R.id.txt_isRelation_google);
        googleNickText = findView(R.id.txt_google_nick);
        googleLayout = findView(R.id.layout_relate_google);
        if (!SdkSession.getInstance().isGoogleLoginEnabled()) {
            googleLayout.setVisibility(View.GONE);
        }
        wechatStatusText = findView(R.id.txt_isRelation_wechat);
        wechatNickText = findView(R.id.txt_wechat_nick);
        wechatLayout = findView(R.id.layout_relate_wechat);
        wechatLayout.setVisibility(View.GONE);
        twitterStatusText = findView(R.id.txt_isRelation_twitter);
        twitterNickText = findView(R.id.txt_twitter_nick);
        twitterLayout = findView(R.id.layout_relate_twitter);
        if (!SdkSession.getInstance().isTwitterLoginEnabled()) {
            twitterLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initLayoutParams() {
        super.initLayoutParams();
        // FrameLayout.LayoutParams fits only if layout_root's parent is a FrameLayout. The root is
        // sized to getDialogWidth by getDialogHeight and centered.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getDialogWidth(), getDialogHeight());
        layoutParams.gravity = Gravity.CENTER;
        findView(R.id.layout_root).setLayoutParams(layoutParams);
    }

    @Override
    public void onShow() {
        super.onShow();
        // With no login user no query is sent, so the title and rows keep their layout defaults
        // and none of the platform rows is clickable.
        if (SdkSession.getInstance().getLoginUser() != null) {
            queryBindStatus(SdkSession.getInstance().getLoginUser().getAccessToken());
        }
    }
}
