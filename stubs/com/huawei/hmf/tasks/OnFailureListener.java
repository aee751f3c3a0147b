package com.huawei.hmf.tasks;

/**
 * Stand-in for the HMS task library (not served): told why a task failed.
 */
public interface OnFailureListener {
    void onFailure(Exception e);
}
