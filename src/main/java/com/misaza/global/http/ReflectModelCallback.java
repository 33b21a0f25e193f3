/*
 * Creates models by reflection from the class given to the constructor.
 */
package com.misaza.global.http;

import com.misaza.global.model.ApiResponse;

public abstract class ReflectModelCallback<T extends ApiResponse>
implements ModelCallback<T> {
    private Class<T> modelClass;

    public ReflectModelCallback(Class<T> clazz) {
        super();
        this.modelClass = clazz;
    }

    @Override
    public T newModel() {
        try {
            // Needs an accessible no-argument constructor; otherwise null is returned, and
            // ResponseHandler's parse step fails and is only logged.
            return this.modelClass.newInstance();
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
