/*
 * Stand-in for HMS's OnFailureListener: told why a task failed.
 */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
