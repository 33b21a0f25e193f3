/*
 * Adds a single integer "status" to the shared code and msg; a missing status reads as 0.
 */
package com.misaza.global.model;

import org.json.JSONObject;

public class StatusResponse extends ApiResponse{
    private int status;

    @Override
    public void fillFromJson(JSONObject j) {
        super.fillFromJson(j);
        status = j.optInt("status");
    }

    public int getStatus() {
        return status;
    }
}
