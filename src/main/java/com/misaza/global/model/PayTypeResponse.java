/*
 * Turns the "paytypeList" array of a reply into an array of PayItem, filling each item from its
 * matching element through PayItem.fromJson.
 */
package com.misaza.global.model;

import com.misaza.global.third.pay.PayItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayTypeResponse extends ApiResponse {

    public PayItem[] payTypes;
    @Override
    public void fillFromJson(JSONObject j) {
        super.fillFromJson(j);


            JSONArray paytypes = j.optJSONArray("paytypeList");
            // A missing or empty list leaves payTypes null rather than an empty array, so readers
            // must check for null.
            if (paytypes == null || paytypes.length() == 0) {
                payTypes = null;
            } else {

                payTypes = new PayItem[paytypes.length()];

                final int length = paytypes.length();
                for (int idx = 0; idx < length; idx++) {
                    // optJSONObject returns null for an element that is not an object, and that
                    // null is passed on to fromJson.
                    JSONObject item = paytypes.optJSONObject(idx);
                    payTypes[idx] = new PayItem();
                    payTypes[idx].fromJson(item);
                }


        }
    }
}
