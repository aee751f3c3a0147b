package com.huawei.hms.ml.common.utils;

import android.util.Log;

/**
 * Stand-in for the HMS ML SDK's logger (not served): writes to the Android log.
 */
public final class SmartLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Logs an error; the flag asks the SDK to mask the message, which the stand-in does not need.
     */
    public static void e(String tag, String msg, boolean masked) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
