package com.huawei.hmf.tasks;

/**
 * Stand-in for the HMS task library (not served): work that goes on from a finished task.
 */
public interface Continuation<TResult, TContinuationResult> {
    TContinuationResult then(Task<TResult> task) throws Exception;
}
