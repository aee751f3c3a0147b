package com.huawei.hms.mlsdk.speech;

/**
 * Marker interface for tts data models.
 */
public interface TtsItem {
}
