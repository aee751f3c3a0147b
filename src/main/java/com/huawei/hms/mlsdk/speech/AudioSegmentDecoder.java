package com.huawei.hms.mlsdk.speech;

/**
 * A decoder of compressed audio segments, telling its listener the decoded frames.
 */
public interface AudioSegmentDecoder {
    void start();

    void setInput(AudioFrame inputData);

    interface Listener {
        void onAudioFrame(AudioFrame audioFrame);

        void onDecodeComplete(String taskId);

        void onPlayerError(String taskId, int errorCode, String errorMessage);
    }
}
