/*
 * Parses the account's third-party binding state. For Facebook, Google, WeChat and Twitter it
 * keeps a bind flag and a nickname. It also keeps the whole reply as text.
 */
package com.misaza.global.model;

import org.json.JSONObject;

public class UserInfoResponse extends ApiResponse{
    private String rawJson;
    private int fbBind;
    private String fbNickName;
    private int googleBind;
    private String googleNickName;
    private int weChatBind;
    private String weChatNickName;
    private int twitterBind;
    private String twitterNickName;

    @Override
    public void fillFromJson(JSONObject j) {
        // The text is taken before any field is read, so getRawJson returns the full JSON object,
        // including keys this class does not parse.
        rawJson = j.toString();
        super.fillFromJson(j);

        String uid = j.optString("uid", "");
        // Bind flags default to 0 and nicknames to "" when their keys are missing, so an unbound
        // or absent platform looks the same to callers.
        this.fbBind = j.optInt("fbBind", 0);
        this.fbNickName = j.optString("fbNickName", "");
        this.googleBind = j.optInt("googleBind", 0);
        this.googleNickName = j.optString("googleNickName", "");
        this.weChatBind = j.optInt("weChatBind", 0);
        this.weChatNickName = j.optString("weChatNickName", "");
        this.twitterBind = j.optInt("twitterBind", 0);
        this.twitterNickName = j.optString("twitterNickName", "");

    }

    public String getRawJson() {
        return rawJson;
    }

    public int getFbBind() {
        return fbBind;
    }

    public String getFbNickName() {
        return fbNickName;
    }

    public int getGoogleBind() {
        return googleBind;
    }

    public String getGoogleNickName() {
        return googleNickName;
    }

    public int getWeChatBind() {
        return weChatBind;
    }

    public String getWeChatNickName() {
        return weChatNickName;
    }

    public int getTwitterBind() {
        return twitterBind;
    }

    public String getTwitterNickName() {
        return twitterNickName;
    }
}
