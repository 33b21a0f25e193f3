/*
 * Parses the startup settings reply: login switches from "control", contact details and agreement
 * URLs from "helpInfo", and WeChat app credentials from "thirdLoginConfig". As a side effect,
 * parsing pushes the user agreement, privacy and rule URLs into the SdkSession singleton, so
 * filling this object changes shared session state.
 */
package com.misaza.global.model;

import com.misaza.global.session.SdkSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingsResponse extends ApiResponse{
    private int qkLogin;
    private int fbLogin;
    private String tel;
    private String email;
    private String userAgreementUrl;
    private String privacyUrl;
    private String ruleUrl;
    private String facebookUrl;
    private String wechatAppId;
    private String wechatAppSecret;
    private int wechatLogin;
    private int googleLogin;
    private int twitterLogin;

    Map<String,String> mParams = new HashMap<>();
    @Override
    public void fillFromJson(JSONObject j) {
        super.fillFromJson(j);

        // Without a "control" object the method returns here. Every later field keeps its default
        // of 0 or null, and the session URLs are left untouched.
        JSONObject control = j.optJSONObject("control");
        if (control == null) {
            return;
        }
        // Each login switch reads as 0 when its key is missing.
        qkLogin = control.optInt("qk_login", 0);
        fbLogin = control.optInt("fb_login", 0);
        wechatLogin = control.optInt("wechat_login", 0);
        googleLogin = control.optInt("google_login", 0);

        // Without "helpInfo" the help texts and agreement URLs read as "".
        JSONObject helpInfo = j.optJSONObject("helpInfo");
        if (helpInfo == null) {
            helpInfo = new JSONObject();
        }
        tel = helpInfo.optString("tel", "");
        email = helpInfo.optString("email", "");
        userAgreementUrl = helpInfo.optString("userAgrUrl", "");
        // Written to the session straight after parsing, so other code can read it from SdkSession
        // without holding this response. A missing "helpInfo" therefore sets the session URLs to
        // "". The privacy and rule URLs below follow the same pattern.
        SdkSession.getInstance().setUserAgreementUrl(userAgreementUrl);
        privacyUrl = helpInfo.optString("privacyAgrUrl", "");
        SdkSession.getInstance().setPrivacyUrl(privacyUrl);
        ruleUrl = helpInfo.optString("ruleAgrUrl", "");
        SdkSession.getInstance().setRuleUrl(ruleUrl);
        facebookUrl = helpInfo.optString("facebook", "");

        // The WeChat credentials stay null unless both "thirdLoginConfig" and its "wechat" object
        // are present. Inside that object, a missing key reads as "".
        JSONObject thirdLoginConfig = j.optJSONObject("thirdLoginConfig");
        if (thirdLoginConfig != null) {
            JSONObject wechatThirdLoginConfig = thirdLoginConfig.optJSONObject("wechat");
            if (wechatThirdLoginConfig != null) {
                wechatAppId = wechatThirdLoginConfig.optString("appId");
                wechatAppSecret = wechatThirdLoginConfig.optString("appSecret");
            }
        }

        // Read from the same "control" object as the other switches; a missing key gives 0.
        twitterLogin = control.optInt("twitter_login", 0);
    }

    public String getEmail() {
        return email;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public int getFbLogin() {
        return fbLogin;
    }

    public int getGoogleLogin() {
        return googleLogin;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public int getQkLogin() {
        return qkLogin;
    }

    public String getRuleUrl() {
        return ruleUrl;
    }

    public String getTel() {
        return tel;
    }

    public int getTwitterLogin() {
        return twitterLogin;
    }

    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }

    public int getWechatLogin() {
        return wechatLogin;
    }

    public String getWechatAppId() {
        return wechatAppId;
    }

    public String getWechatAppSecret() {
        return wechatAppSecret;
    }
}
