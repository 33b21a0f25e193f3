/*
 * Holds a logged-in user's identity from a login reply: suid, uid, access token, status, user type
 * and password status. SdkSession keeps one of these as the current user, and updateLoginUser uses
 * the setters here to overwrite the user type, uid and suid in place.
 */
package com.misaza.global.model;

import org.json.JSONObject;

public class UserProfileResponse extends ApiResponse {
    private String suid;
    private String uid;
    private String accessToken;
    private int status;

    private int userType;
    private int pwdStatus;

    /**
     * Returns this for chaining. A later fillFromJson call overwrites the value with "userType"
     * from JSON.
     */
    public UserProfileResponse setUserType(int userType) {
        this.userType = userType;
        return this;
    }

    @Override
    public void fillFromJson(JSONObject j) {
        super.fillFromJson(j);
        // Missing strings read as "" and missing numbers as 0.
        suid = j.optString("suid", "");
        uid = j.optString( "uid","");
        accessToken = j.optString("accessToken", "");
        status = j.optInt("status", 0);
        userType = j.optInt("userType", 0);
        pwdStatus = j.optInt("pwdStatus", 0);
    }

    public void setSuid(String suid) {
        this.suid = suid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getUserType() {
        return userType;
    }

    public int getPwdStatus() {
        return pwdStatus;
    }

    public int getStatus() {
        return status;
    }

    public String getSuid() {
        return suid;
    }

    public String getUid() {
        return uid;
    }
}
