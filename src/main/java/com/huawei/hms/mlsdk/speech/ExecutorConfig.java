/*
 * Empty type passed to the task executor's constructors, which ignore it.
 */
package com.huawei.hms.mlsdk.speech;

public class ExecutorConfig {}
