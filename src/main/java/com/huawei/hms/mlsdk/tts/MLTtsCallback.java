package com.huawei.hms.mlsdk.tts;

import android.os.Bundle;
import android.util.Pair;

/**
 * Told what a speech synthesis task does: errors, warnings, the range of text being spoken, the
 * synthesised audio (with EXTERNAL_PLAYBACK and OPEN_STREAM) and its events (1 start, 2 resume,
 * 3 pause, 4 stop, 5 synthesis start, 6 synthesis end, 7 synthesis complete).
 */
public interface MLTtsCallback {
    void onError(String taskId, MLTtsError err);

    void onWarn(String taskId, MLTtsWarn warn);

    void onRangeStart(String taskId, int start, int end);

    void onAudioAvailable(String taskId, MLTtsAudioFragment audioFragment, int offset, Pair<Integer, Integer> range,
                          Bundle bundle);

    void onEvent(String taskId, int eventId, Bundle bundle);
}
