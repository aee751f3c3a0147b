package com.huawei.hms.mlkit.tts.common;

import android.os.Bundle;

/**
 * Stand-in for the speech module interface (not served): a text to synthesise.
 */
public class TtsTextParcel {
    public final String taskId;
    public final String text;
    public final Bundle options;
    public final Bundle extras;

    public TtsTextParcel(String taskId, String text, Bundle options, Bundle extras) {
        this.taskId = taskId;
        this.text = text;
        this.options = options;
        this.extras = extras;
    }
}
