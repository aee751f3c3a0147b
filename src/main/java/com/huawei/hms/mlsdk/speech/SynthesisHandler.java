package com.huawei.hms.mlsdk.speech;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.hms.mlsdk.tts.MLTtsError;

/**
 * This class is a synthesis event handler for the speech synthesis engine.
 */
public class SynthesisHandler extends Handler {
    public final SpeechSynthesisController controller;

    /**
     * {@link SynthesisHandler} constructor with given parameters
     *
     * @param controller Speech synthesis engine controller
     * @param looper Handler looper
     */
    public SynthesisHandler(SpeechSynthesisController controller, Looper looper) {
        super(looper);
        this.controller = controller;
    }

    /**
     * Runs on the looper given to the constructor. Codes 4 to 8 are handled and any other code is
     * ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // queue a synthesis event
            case 4:
                if (msg.obj instanceof TtsEvent) {
                    TtsEvent event = (TtsEvent) msg.obj;
                    EventManager eventManager = controller.eventManager;
                    // The event is queued before dispatchNext() so that the dispatch can already
                    // pick it up. Its text length is stored under the same taskId.
                    eventManager.events.add(event);
                    TtsLog.logDebug("SpeechSynthesisController", "eventManager size[" + eventManager.events.size() + "]");
                    controller.textLengths.put(event.taskId, event.text.length());
                    TaskRecorder.Holder.INSTANCE.record(event.taskId);
                    controller.dispatchNext();
                    // Events flagged skipPlayback are queued and dispatched, but the player is not
                    // resumed.
                    if (!event.skipPlayback) {
                        controller.audioPlayer.resume();
                    }
                }
                break;
            // pause playback
            case 5: {
                AudioPlayer audioPlayer = controller.audioPlayer;
                // A released player cannot be paused, so the request does nothing.
                if (audioPlayer.released) {
                    break;
                }
                TtsLog.logInfo("AudioPlayer", "Pause play;  current state:" + audioPlayer.audioTrack.getPlayState());
                // A second pause returns early. This keeps the saved head position from being
                // overwritten and avoids a duplicate onDispatchPause.
                if (audioPlayer.paused) {
                    break;
                }
                if (audioPlayer.audioStream != null) {
                    // Marks the stream so reading can go back to this point later.
                    audioPlayer.audioStream.mark(audioPlayer.markPosition);
                }
                audioPlayer.paused = true;
                audioPlayer.pauseRequested = true;
                // The head position is read before pause() so it reflects where playback stopped.
                audioPlayer.pausedHeadPosition = audioPlayer.audioTrack.getPlaybackHeadPosition();
                audioPlayer.audioTrack.pause();
                PlayerListener listener = audioPlayer.playerListener;
                String pausedTaskId = audioPlayer.taskId;
                // The cast requires the player listener to be a ControllerPlayerListener. Any
                // other type throws ClassCastException here.
                ControllerPlayerListener playerListener = (ControllerPlayerListener) listener;
                // only tasks known to the listener are reported as paused
                if (playerListener.taskIds.contains(pausedTaskId)) {
                    SpeechSynthesisController owner = playerListener.controller;
                    // The speaking state is saved before it is cleared.
                    playerListener.wasSpeaking = owner.speaking;
                    owner.speaking = false;
                    owner.callback.onDispatchPause(pausedTaskId);
                }
                break;
            }
            // resume playback
            case 6:
                // Dispatches pending work first, then resumes the player.
                controller.dispatchNext();
                controller.audioPlayer.resume();
                break;
            // cancel synthesis and playback
            case 7:
                // Only the engine in use (remote or local) is cancelled. Controller state is reset
                // before the player stops.
                if (controller.useRemote) {
                    controller.remoteEngine.cancel();
                } else {
                    controller.engineContract.cancel();
                }
                controller.reset();
                controller.audioPlayer.stop();
                break;
            // report an error
            case 8:
                Bundle bundle = msg.getData();
                String taskId = bundle.getString("taskId");
                String errorMessage = bundle.getString("errMsg");
                // Bundle.getInt gives 0 when "errId" is absent. A missing string key gives null.
                int errorId = bundle.getInt("errId");
                Object exception = msg.obj;
                MLTtsError mlTtsError = new MLTtsError.Builder().setErrorId(errorId).setErrorMsg(errorMessage)
                    .setExtension(exception).build();
                controller.callback.onDispatchError(taskId, mlTtsError);
                break;
            default:
        }
    }
}
