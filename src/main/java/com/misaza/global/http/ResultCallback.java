/*
 * Callback that supplies an empty model to fill and receives either the result or an error code.
 */
package com.misaza.global.http;

public abstract interface ResultCallback
<T extends BaseModel>
{
    public abstract T newModel();
    public abstract void onSuccess(T model, boolean fromCache);
    public abstract void onError(int code, String msg);
}
