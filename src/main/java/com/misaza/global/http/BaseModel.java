/*
 * Base for response models: parseJson turns a JSON text into a JSONObject and hands it to the
 * subclass's fillFromJson, so invalid JSON surfaces as an exception to the caller.
 */
package com.misaza.global.http;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class BaseModel
implements Serializable, Cloneable {
    public abstract void fillFromJson(JSONObject json);

    public void parseJson(String json) throws Exception {
        JSONObject object = new JSONObject(json);
        this.fillFromJson(object);
    }
}
