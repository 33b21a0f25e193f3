/*
 * Narrows ResultCallback to models extending ApiResponse, which the bound requires to be a
 * BaseModel.
 */
package com.misaza.global.http;

import com.misaza.global.model.ApiResponse;

public abstract interface ModelCallback<T extends ApiResponse> extends ResultCallback<T> {

    T newModel();

    void onError(int code, String message);

    void onSuccess(T model, boolean fromCache);
}
