package com.huawei.hms.mlsdk.model.download.http;

/**
 * Starts a log message that the caller goes on appending to.
 */
public final class LogMessage {
    public static StringBuilder format(String message) {
        return new StringBuilder(message);
    }
}
