package com.huawei.hmf.tasks;

/**
 * Stand-in for the HMS task library (not served): told a task's result.
 */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
