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
                    TaskQueue eventManager = controller.eventQueue;
                    // The event is queued before the controller is woken so that it can already
                    // pick it up. Its text length is stored under the same taskId.
                    eventManager.pendingTasks.add(event);
                    TtsLog.logDebug("SpeechSynthesisController", "eventManager size[" + eventManager.pendingTasks.size() + "]");
                    controller.taskHistory.put(event.taskId, event.text.length());
                    TtsEventTracker.SingletonHolder.INSTANCE.startEvent(event.taskId);
                    controller.notifyControllerThread();
                    // Events played outside (EXTERNAL_PLAYBACK) are queued and dispatched, but the
                    // player is not resumed.
                    if (!event.externalPlayback) {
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
                TtsLog.logInfo("AudioPlayer", "Pause play;  current state:" + audioPlayer.sink.getPlayState());
                // A second pause returns early. This keeps the saved head position from being
                // overwritten and avoids a duplicate onDispatchPause.
                if (audioPlayer.paused) {
                    break;
                }
                audioPlayer.paused = true;
                // The head position is read before pause() so it reflects where playback stopped.
                audioPlayer.lossSamples = audioPlayer.sink.getPlaybackHeadPosition();
                audioPlayer.sink.pause();
                AudioPlayHandler playerListener = (AudioPlayHandler) audioPlayer.listener;
                String pausedTaskId = audioPlayer.currentTaskId;
                // only tasks known to the listener are reported as paused
                if (playerListener.playingTaskIds.contains(pausedTaskId)) {
                    playerListener.controller.callback.onDispatchPause(pausedTaskId);
                }
                break;
            }
            // resume playback
            case 6:
                // Dispatches pending work first, then resumes the player.
                controller.notifyControllerThread();
                controller.audioPlayer.resume();
                break;
            // cancel synthesis and playback
            case 7:
                // Only the engine in use (remote or local) is cancelled. Controller state is reset
                // before the player stops.
                if (controller.offlineMode) {
                    controller.offlineEngine.stopSpeechSynthesis();
                } else {
                    controller.cloudSynthesizer.stopSpeechSynthesis();
                }
                controller.clearData();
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
