package com.huawei.hms.mlkit.tts.common;

/**
 * Stand-in for the speech module interface of the phone's ML service app (not served): a piece of
 * synthesised PCM and the range of text it speaks.
 */
public class TtsParcel {
    public byte[] pcm;
    public int rangeStart;
    public int rangeEnd;
}
