/*
 * Writes Android log lines tagged "ML_TTS_" plus the caller's tag, and skips empty messages. Every
 * message passes through mask. Only logMasked can request parameter mode, which replaces
 * characters with '*'. The other methods pass false and log the text unchanged, and logDebug
 * discards its input.
 */
package com.huawei.hms.mlsdk.speech;

import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Pattern;

public class TtsLog {
    private static final String TAG_PREFIX = "ML_TTS";

    /**
     * Matches one digit, ASCII letter, '|' or CJK ideograph in U+4E00–U+9FA5. mask applies it to
     * one character at a time.
     */
    public static final Pattern maskPattern = Pattern.compile("[0-9]*[a-z|A-Z]*[\u4E00-\u9FA5]*");

    public static String mask(String msg, boolean isParamsMsg) {
        final StringBuilder sb = new StringBuilder(512);
        if (TextUtils.isEmpty(msg)) {
            return sb.toString();
        }
        if (isParamsMsg) {
            if (!TextUtils.isEmpty(msg)) {
                int len = msg.length();
                // A one-character message is fully starred, since alternation alone would leave it
                // visible.
                if (1 == len) {
                    msg = String.valueOf('*');
                } else {
                    // i counts matching characters from 1, and every even-numbered match is
                    // starred. For "ab-cd" this gives "a*-c*". Non-matching characters are kept as
                    // they are and do not advance i.
                    int i = 1;
                    char[] chars = new char[len];
                    for (int k = 0; k < len; k++) {
                        char tmp = msg.charAt(k);
                        if (maskPattern.matcher(String.valueOf(tmp)).matches()) {
                            if (i % 2 == 0) {
                                tmp = '*';
                            }
                            i++;
                        }
                        chars[k] = tmp;
                    }
                    msg = String.valueOf(chars);
                }
            }
            sb.append(msg);
        } else {
            sb.append(msg);
        }
        return sb.toString();
    }

    public static void logDebug(String tag, String message) {}

    public static void logError(String tag, String errorMessage) {
        if (!TextUtils.isEmpty(errorMessage)) {
            Log.e(TAG_PREFIX + '_' + tag, mask(errorMessage, false));
        }
    }

    public static void logInfo(String tag, String infoMessage) {
        if (!TextUtils.isEmpty(infoMessage)) {
            Log.i(TAG_PREFIX + '_' + tag, mask(infoMessage, false));
        }
    }

    public static void logWarning(String tag, String warningMessage) {
        if (!TextUtils.isEmpty(warningMessage)) {
            Log.w(TAG_PREFIX + '_' + tag, mask(warningMessage, false));
        }
    }

    public static void logMasked(String tag, String infoMessage, boolean isParamsMsg) {
        if (!TextUtils.isEmpty(infoMessage)) {
            Log.i(TAG_PREFIX + '_' + tag, mask(infoMessage, isParamsMsg));
        }
    }
}
