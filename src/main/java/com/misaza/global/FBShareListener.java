/*
 * Callback with one method that receives a share's outcome as a boolean.
 */
package com.misaza.global;

/**
 * Told whether a Facebook share went through.
 */
public interface FBShareListener {
    void onShareCallBack(boolean success);
}
