/*
 * Declares RunnableToken, an empty class with no fields or methods.
 */
package com.huawei.hms.mlsdk.speech;

public class RunnableToken {
}
