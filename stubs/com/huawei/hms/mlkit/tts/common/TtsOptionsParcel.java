package com.huawei.hms.mlkit.tts.common;

import android.os.Bundle;

/**
 * Stand-in for the speech module interface (not served): the voice and its settings, and the
 * downloaded voice model's file.
 */
public class TtsOptionsParcel {
    public final Bundle appInfo;
    public final String person;
    public final String language;
    public final float speed;
    public final float volume;
    public final float pitch;
    public final String extra;
    public final String filePath;

    public TtsOptionsParcel(Bundle appInfo, String person, String language, float speed, float volume, float pitch,
                            String extra, String filePath) {
        this.appInfo = appInfo;
        this.person = person;
        this.language = language;
        this.speed = speed;
        this.volume = volume;
        this.pitch = pitch;
        this.extra = extra;
        this.filePath = filePath;
    }
}
