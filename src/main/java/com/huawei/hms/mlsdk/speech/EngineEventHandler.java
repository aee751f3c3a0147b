/*
 * Converts synthesis engine events into controller state and queued frames. Start, end and range
 * events become AudioFrames with empty PCM passed to controller.addSegment, so they travel through
 * the same segment queue as audio data. Synthesis start and end go straight to the client callback
 * and flip controller.engineIdle, and end also wakes the controller thread. An engine error is
 * mapped to an MLTtsError, dispatched, and then followed by a synthetic interrupted end event for
 * the same task.
 */
package com.huawei.hms.mlsdk.speech;

import android.os.Bundle;

import com.huawei.hms.mlsdk.tts.MLTtsError;

public class EngineEventHandler implements EngineListener {
    public final SpeechSynthesisController controller;

    public EngineEventHandler(SpeechSynthesisController controller) {
        this.controller = controller;
    }

    // event 0: start, 1: end, 2: range start
    public void dispatchEngineEvent(String id, int event, Bundle extras) {
        // extras must be non-null for events 0 to 2; a missing key reads as false or 0 from the
        // Bundle, and any other event number is ignored.
        switch (event) {
            case 0:
                TtsLog.logInfo("SpeechSynthesisController", "Receive START " + "taskId [" + id + "]");
                boolean playExter = extras.getBoolean("playExter");
                AudioFrame.Builder startBuilder = new AudioFrame.Builder();
                startBuilder.taskId = id;
                startBuilder = startBuilder.setPcm(new byte[0]);
                startBuilder.taskStart = true;
                startBuilder.externalPlayback = playExter;
                controller.addSegment(startBuilder.build());
                break;
            case 1:
                boolean interrupted = extras.getBoolean("interrupted");
                boolean endPlayExter = extras.getBoolean("playExter");
                TtsLog.logInfo("SpeechSynthesisController", "Receive END " + "taskId [" + id + "] interrupted "
                    + "[" + interrupted + "]");
                // The end marker records how the task ended: -1 when interrupted, 1 when it ran to
                // completion.
                int marker = (interrupted ? -1 : 1);
                AudioFrame.Builder endBuilder = new AudioFrame.Builder();
                endBuilder.taskId = id;
                endBuilder = endBuilder.setPcm(new byte[0]);
                endBuilder.marker = marker;
                endBuilder.externalPlayback = endPlayExter;
                controller.addSegment(endBuilder.build());
                break;
            case 2:
                int setRangeStartIndex = extras.getInt("startIndex");
                int rangeEndIndex = extras.getInt("endIndex");
                boolean rangePlayExter = extras.getBoolean("playExter");
                TtsLog.logInfo("SpeechSynthesisController", "Receive RANGE_START " + "[" + id
                    + "] setRangeStartIndex[" + setRangeStartIndex + "] setRangeLen[" + rangeEndIndex + "]");
                AudioFrame.Builder rangeBuilder = new AudioFrame.Builder();
                rangeBuilder.taskId = id;
                rangeBuilder = rangeBuilder.setPcm(new byte[0]);
                rangeBuilder.rangeEvent = true;
                rangeBuilder.rangeStart = setRangeStartIndex;
                rangeBuilder.rangeEnd = rangeEndIndex;
                rangeBuilder.externalPlayback = rangePlayExter;
                controller.addSegment(rangeBuilder.build());
                break;
            default:
                break;
        }
    }

    public void handleSynthesisStart(String id) {
        controller.callback.onDispatchSynthesisStart(id);
        // Cleared after the callback; handleSynthesisEnd and handleEngineError set it back to
        // true.
        controller.engineIdle = false;
    }

    public void handleEngineError(String id, int code, String errorMessage) {
        String showError = "Receive engine error taskId[" + id + "] errorCode[" + code + "] errorMsg["
            + errorMessage + "]";
        TtsLog.logError("SpeechSynthesisController", showError);
        controller.engineIdle = true;
        int mLTTSErrorId;
        // Lookup order is the engineErrorCodes table first; otherwise a code whose decimal text
        // starts with 7, such as 7001, maps to ERR_SPEECH_SYNTHESIS_FAILED, and everything else
        // maps to ERR_UNKNOWN.
        if (controller.engineErrorCodes.containsKey(code)) {
            mLTTSErrorId = controller.engineErrorCodes.get(code);
        } else {
            if (String.valueOf(code).startsWith("7")) {
                mLTTSErrorId = MLTtsError.ERR_SPEECH_SYNTHESIS_FAILED;
            } else {
                mLTTSErrorId = MLTtsError.ERR_UNKNOWN;
            }
        }
        String extension;
        // Codes below 1000 get one leading zero: 123 becomes "0123" and 5 becomes "05", while 2001
        // stays "2001".
        if (code < 1000) {
            extension = "0" + code;
        } else {
            extension = String.valueOf(code);
        }
        MLTtsError error = new MLTtsError.Builder().setErrorId(mLTTSErrorId).setErrorMsg(errorMessage)
            .setExtension(extension).build();
        controller.callback.onDispatchError(id, error);

        // The synthetic end carries no playExter key, so its frame gets externalPlayback false and
        // marker -1, which closes the task in the segment queue.
        Bundle extras = new Bundle();
        extras.putBoolean("interrupted", true);
        dispatchEngineEvent(id, 1, extras);
    }

    public void handleSynthesisEnd(String id) {
        controller.callback.onDispatchSynthesisEnd(id);
        controller.engineIdle = true;
        // The wake-up comes after engineIdle is set, so the controller thread sees the idle state
        // when it runs.
        controller.notifyControllerThread();
    }
}
