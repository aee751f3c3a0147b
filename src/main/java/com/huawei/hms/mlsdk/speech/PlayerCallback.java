/*
 * Callback type that AudioPlayHandler implements for player start, stop, error and range
 * notifications.
 */
package com.huawei.hms.mlsdk.speech;

public interface PlayerCallback {}
