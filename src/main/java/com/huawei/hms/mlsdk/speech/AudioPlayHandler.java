/*
 * Turns player notifications into controller callbacks for speech playback. Start and stop reach
 * the client once per task because ids are tracked in playingTaskIds. Stop and finish mark the
 * controller's audio as drained and wake its thread, while start clears that mark. Player error
 * codes are translated through the controller's sdkErrorCodes table, and range notifications pass
 * straight through.
 */
package com.huawei.hms.mlsdk.speech;

import com.huawei.hms.mlsdk.tts.MLTtsError;

import java.util.HashSet;
import java.util.Set;

public class AudioPlayHandler implements PlayerCallback {
    public final SpeechSynthesisController controller;

    /**
     * Ids whose start has been dispatched but whose stop has not yet arrived.
     */
    public Set<String> playingTaskIds;

    public boolean playing;

    public AudioPlayHandler(SpeechSynthesisController controller) {
        this.controller = controller;
        playingTaskIds = new HashSet<String>();
    }

    public void onPlayStop(String tag, boolean isComplete) {
        TtsLog.logDebug("SpeechSynthesisController", "AudioPlay onStop " + tag);
        // Drained is set before the wake-up at the end of the method, so the controller thread
        // sees the new value when notified.
        controller.audioDrained = true;
        if (playingTaskIds.contains(tag)) {
            controller.callback.onDispatchStop(tag, isComplete);
            playingTaskIds.remove(tag);
        }
        controller.notifyControllerThread();
    }

    public void onPlayStart(String tag) {
        TtsLog.logDebug("SpeechSynthesisController", "AudioPlay onStart " + tag);
        controller.audioDrained = false;
        // A repeated start for a tag already in the set is not dispatched again until a stop
        // removes it.
        if (!playingTaskIds.contains(tag)) {
            controller.callback.onDispatchStart(tag);
            playingTaskIds.add(tag);
        }
    }

    public void onPlayerError(String tag, int errorCode, String errorMessage) {
        TtsLog.logDebug("SpeechSynthesisController", "Receive player error " + "taskId[" + tag + "]" + " errorCode[" + errorCode + "] errorMsg[" + errorMessage + "]");
        int errorID;
        // Codes missing from the table become ERR_UNKNOWN and their message is replaced by
        // "Unknown Error"; known codes keep the player's message.
        if (controller.sdkErrorCodes.containsKey(errorCode)) {
            errorID = controller.sdkErrorCodes.get(errorCode);
        } else {
            errorID = MLTtsError.ERR_UNKNOWN;
        }
        String errorMsg = errorMessage;
        if (!controller.sdkErrorCodes.containsKey(errorCode)) {
            errorMsg = "Unknown Error";
        }
        MLTtsError error = new MLTtsError.Builder().setErrorId(errorID).setErrorMsg(errorMsg).build();
        controller.callback.onDispatchError(tag, error);
    }

    /**
     * Unlike onPlayStop, no client callback is made here.
     */
    public void onPlayFinished(String id) {
        controller.audioDrained = true;
        controller.notifyControllerThread();
    }

    public void onPlayRangeStart(String taskId, int start, int end) {
        TtsLog.logDebug("SpeechSynthesisController", "onRangeStart taskId[" + taskId + "]" + " start[" + start + ", " + end + "]");
        controller.callback.onDispatchRangeStart(taskId, start, end);
    }
}
