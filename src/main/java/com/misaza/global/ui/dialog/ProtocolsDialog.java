/*
 * Asks the user to accept the user agreement, the privacy policy and, when a rule URL is known, a
 * rule document before login continues. Setting the arguments installs default agreement URLs and
 * sends an INIT request carrying the MD5 of the app's signing certificate; a successful response
 * replaces the URLs in SdkSession. The three links open whichever SdkSession URL is current. The
 * accept view posts UPDATE_AGREEMENT, records the acceptance time in ProtocolStore, and then
 * either shows IndexDialog (type "ui") or starts a third-party login with the K_THIRD type.
 * Backing out reports login result -1 and closes every dialog.
 */
package com.misaza.global.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misaza.global.R;
import com.misaza.global.config.Endpoints;
import com.misaza.global.http.ModelCallback;
import com.misaza.global.login.LoginFlow;
import com.misaza.global.model.ApiResponse;
import com.misaza.global.model.SettingsResponse;
import com.misaza.global.session.SdkSession;
import com.misaza.global.ui.dialog.manger.BaseDialog;
import com.misaza.global.ui.dialog.manger.DialogManager;
import com.misaza.global.util.HttpClient;
import com.misaza.global.util.ProtocolStore;
import com.misaza.global.widget.fancybuttons.DeviceIdProvider;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ProtocolsDialog extends BaseDialog implements View.OnClickListener, DialogInterface.OnCancelListener {

    private TextView userAgreementView;
    private TextView personnelAgreementView;
    private TextView acceptView;
    private String dialogType;
    private TextView ruleAgreementView;
    private int thirdType;

    public ProtocolsDialog(Activity activity) {
        super(activity);
    }

    /**
     * 计算MD5摘要
     *
     * @return 32位MD5十六进制字符串
     */
    public static String md5Hex(byte[] bytes) {
        // Each digest byte is masked with 0xFF so it reads as unsigned and is padded to two hex
        // digits: -1 becomes "ff" and 10 becomes "0a", so 16 bytes give 32 characters. If MD5 is
        // unavailable, the result is an empty string.
        StringBuffer sb = new StringBuffer();
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(bytes);
            byte[] results = md5.digest();
            for (int i = 0; i < results.length; i++) {
                if (Integer.toHexString(0xFF & results[i]).length() == 1) {
                    sb.append("0").append(Integer.toHexString(0xFF & results[i]));
                } else {
                    sb.append(Integer.toHexString(0xFF & results[i]));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 用签名MD5请求初始化配置
     */
    private void initConfig(String smd5) {
        // Failures are swallowed: onError is empty, so the default URLs set in setArguments stay
        // in place.
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("smd5", smd5);
            HttpClient.request(
                    activity,
                    Endpoints.ApiPath.INIT.getUrl(),
                    params,
                    new ModelCallback<SettingsResponse>() {
                        @Override
                        public SettingsResponse newModel() {
                            return new SettingsResponse();
                        }

                        @Override
                        public void onError(int code, String err) {
                        }

                        @Override
                        public void onSuccess(SettingsResponse result, boolean fromCache) {
                            // A null result leaves the URLs as they are.
                            if (result == null) {
                                return;
                            }
                            SdkSession.getInstance().setUserAgreementUrl(result.getUserAgreementUrl());
                            SdkSession.getInstance().setPrivacyUrl(result.getPrivacyUrl());
                            // The rule URL is set only here. bindViews and initLayoutParams both
                            // check it, so the rule link appears if the URL is known by either
                            // point.
                            SdkSession.getInstance().setRuleUrl(result.getRuleUrl());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setArguments(Map<String, Object> params) {
        super.setArguments(params);
        // Both "type" and "K_THIRD" are required. A missing K_THIRD unboxes null into an int and
        // throws a NullPointerException.
        dialogType = (String) params.get("type");
        thirdType = (Integer) params.get("K_THIRD");
        //默认协议地址，初始化成功后会被覆盖
        SdkSession.getInstance().setUserAgreementUrl("https://www.publisher.example/TermofService.html");
        SdkSession.getInstance().setPrivacyUrl("https://www.publisher.example/PrivacyPolicy.html");
        // The signature MD5 is computed synchronously. If the package lookup fails, an empty
        // string is sent.
        initConfig(getSignatureMd5());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hg_sdk_dialog_protocols;
    }

    @Override
    public void onBackPressed() {
        // Unlike a plain dismiss, backing out ends the login attempt with -1 and closes every
        // dialog the DialogManager holds for the activity.
        SdkSession.getInstance().noticeLoginResult(-1, null);
        DialogManager.closeAll(activity);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the progress indicator first cancels outstanding requests and then behaves
        // like back.
        HttpClient.cancel(activity, true); //取消网络请求
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
        String url;
        if (view == userAgreementView) {
            url = SdkSession.getInstance().getUserAgreementUrl();
            DeviceIdProvider.openUrl(activity, url);
        } else if (view == personnelAgreementView) {
            url = SdkSession.getInstance().getPrivacyUrl();
            DeviceIdProvider.openUrl(activity, url);
        } else if (view == ruleAgreementView) {
            url = SdkSession.getInstance().getRuleUrl();
            DeviceIdProvider.openUrl(activity, url);
        } else {
            // Any click that is not one of the three links counts as accept. Repeat taps that
            // isFastClick(2) flags are ignored, so two quick taps do not send two UPDATE_AGREEMENT
            // requests.
            if (DeviceIdProvider.isFastClick(2)) {
                return;
            }
            showProgress(null, true, this);
            // The request carries no parameters.
            HashMap<String, Object> params = new HashMap<>();
            HttpClient.request(
                    ProtocolsDialog.this.activity,
                    Endpoints.ApiPath.UPDATE_AGREEMENT.getUrl(),
                    params,
                    new ModelCallback<ApiResponse>() {
                        @Override
                        public ApiResponse newModel() {
                            return new ApiResponse();
                        }

                        @Override
                        public void onError(int code, String err) {
                            // On failure the server message is shown as a toast and the dialog
                            // stays open, so the user can tap accept again.
                            dismissProgress();
                            Toast.makeText(ProtocolsDialog.this.activity, err, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(ApiResponse result, boolean fromCache) {
                            dismissProgress();
                            // The timestamp uses the default locale and time zone, with a
                            // four-digit year, two-digit month and day joined by Chinese date
                            // characters, and a 24-hour clock.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                            Date curDate = new Date(System.currentTimeMillis());
                            String time = formatter.format(curDate);
                            ProtocolStore.saveProtocolTime(activity, time);

                            // dialogType must not be null here. "ui" opens IndexDialog with this
                            // dialog's params, and any other type runs the third-party login with
                            // thirdType. This dialog is not closed in either branch.
                            if (dialogType.equals("ui")) {
                                DialogManager.show(ProtocolsDialog.this.activity, IndexDialog.class, getParams());
                            } else {
                                LoginFlow.thirdLogin(ProtocolsDialog.this.activity, thirdType);
                            }
                        }
                    });

        }
    }

    @Override
    protected void bindViews() {
        userAgreementView = (TextView) findView(R.id.user_agreement_tv);
        userAgreementView.setOnClickListener(this);
        personnelAgreementView = (TextView) findView(R.id.personnel_agreement_tv);
        personnelAgreementView.setOnClickListener(this);
        ruleAgreementView = (TextView) findView(R.id.rule_agreement_tv);
        ruleAgreementView.setOnClickListener(this);
        if (!TextUtils.isEmpty(SdkSession.getInstance().getRuleUrl())) {
            ruleAgreementView.setVisibility(View.VISIBLE);
        }
        acceptView = (TextView) findView(R.id.accept_tv);
        acceptView.setOnClickListener(this);
    }

    @Override
    protected void initLayoutParams() {
        super.initLayoutParams();
        // The root layout is sized to getDialogWidth and getDialogHeight and centered inside the
        // full-screen window that setContentView creates.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getDialogWidth(), getDialogHeight());
        params.gravity = Gravity.CENTER;
        findView(R.id.layout_root).setLayoutParams(params);
        if (!TextUtils.isEmpty(SdkSession.getInstance().getRuleUrl())) {
            ruleAgreementView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }

    public String getSignatureMd5() {
        try {
            // Only the first signing certificate is hashed. A NameNotFoundException falls through
            // to return an empty string.
            String signMd5 = md5Hex(activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray());
            Log.d("HgSDK:", "getSignMd5Str: " + signMd5);
            return signMd5;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
