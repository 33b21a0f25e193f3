package com.misaza.global.model;

import com.misaza.global.http.BaseModel;
import com.misaza.global.marker.Marker;

import org.json.JSONObject;

/*
 * ----------------------------------------------------------------
 * BaseResponse -- common envelope filler.
 * ---------------------------------------------------------------- */
public abstract class BaseResponse extends BaseModel implements Marker {

    /**
     * Holds no state. Envelope fields live in ApiResponse.
     */
    protected BaseResponse() { /* no-op */ }

    /**
     * This is the end of the super chain, so every override can call super.fillFromJson without
     * anything being read twice.
     */
    @Override
    public void fillFromJson(JSONObject j) {
        // Nothing to read at this level; subclasses override.
    }
}
