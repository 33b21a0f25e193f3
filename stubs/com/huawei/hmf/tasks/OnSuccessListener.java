/*
 * Stand-in for HMS's OnSuccessListener: told a task's result.
 */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
