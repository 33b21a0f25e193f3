package com.misaza.global.third.data;

import com.misaza.global.marker.Marker;
import com.misaza.global.model.ApiResponse;
import com.misaza.global.third.ThirdType;

import java.util.HashMap;
import java.util.Map;

public class PayExtras extends ApiResponse implements Marker {

    private String userId;
    private String sessionKey;

    /**
     * getExtras returns this same map, so changes made through it show up in get. put replaces any
     * earlier value for a key.
     */
    private final Map<String, Object> extras = new HashMap<>();

    private ThirdType payInfo;

    /**
     * payInfo is fixed here and has no setter.
     */
    public PayExtras(ThirdType data) {
        this.payInfo = data;
    }

    public void put(String key, Object value) {
        extras.put(key, value);
    }

    public Object get(String key) {
        return extras.get(key);
    }

    public PayExtras setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public ThirdType getPayInfo() {
        return payInfo;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

  public String getSessionKey() {
    return sessionKey;
  }
}
