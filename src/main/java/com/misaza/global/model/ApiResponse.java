/*
 * Reads the "code" and "msg" fields that replies share. Each response subclass calls this
 * fillFromJson first and then reads its own keys from the same JSON object.
 */
package com.misaza.global.model;

import org.json.JSONObject;

/*
 * ----------------------------------------------------------------
 * ApiResponse -- the {code, msg} envelope most JSON replies share.
 * ---------------------------------------------------------------- */
public class ApiResponse extends BaseResponse {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    @Override
    public void fillFromJson(JSONObject j) {
        super.fillFromJson(j);
        // optInt and optString give 0 and "" when a key is missing, so an absent code reads as 0.
        code = j.optInt("code");
        msg = j.optString("msg");
    }

    public String getMsg() {
        return msg;
    }
}
