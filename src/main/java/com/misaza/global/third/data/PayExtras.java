/*
 * Carries what a login for one ThirdType hands to PayOrderCallback.onLoginSuccess: a token, an
 * open id, and a free-form map for any other values the login returns. The type is fixed at
 * construction.
 */
package com.misaza.global.third.data;

import com.misaza.global.marker.Marker;
import com.misaza.global.model.ApiResponse;
import com.misaza.global.third.ThirdType;

import java.util.HashMap;
import java.util.Map;

public class PayExtras extends ApiResponse implements Marker {

    private String token;
    private String openId;

    /**
     * The map is final, and getExtras returns this same map rather than a copy, so changes made
     * through it show up in get.
     */
    private final Map<String, Object> extras = new HashMap<>();

    private ThirdType type;

    /**
     * type is fixed here and has no setter.
     */
    public PayExtras(ThirdType type) {
        this.type = type;
    }

    /**
     * A second put under the same key replaces the earlier value.
     */
    public void put(String key, Object value) {
        extras.put(key, value);
    }

    public Object get(String key) {
        return extras.get(key);
    }

    public PayExtras setToken(String token) {
        this.token = token;
        return this;
    }

    public String getToken() {
        return token;
    }

    public ThirdType getType() {
        return type;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

  public String getOpenId() {
    return openId;
  }
}
