package com.huawei.hms.mlsdk.speech;

import java.io.IOException;

/**
 * Logs an I/O failure after the message it gives.
 */
public final class IoExceptionLogger {
    public static void logException(IOException e, StringBuilder message, String tag) {
        TtsLog.logError(tag, message.append(e.getMessage()).toString());
    }
}
