package com.huawei.hms.mlsdk.speech;

import android.media.AudioFormat;
import android.util.Pair;

import com.huawei.hms.mlsdk.tts.MLTtsAudioFragment;
import com.huawei.hms.mlsdk.tts.MLTtsError;

/**
 * Passes a segment decoder's frames to the client and the player, and its errors to the client.
 */
public class DecoderListener implements AudioSegmentDecoder.Listener {
    public final SpeechSynthesisController controller;
    public final long startTimeMillis;
    /**
     * Starts at -1 so the first audio frame gets index 0.
     */
    public int currentIndex;

    /**
     * {@link DecoderListener} constructor with given parameters
     *
     * @param controller Speech synthesis engine controller
     * @param startTimeMillis Speech synthesis start time
     */
    public DecoderListener(SpeechSynthesisController controller, long startTimeMillis) {
        this.controller = controller;
        this.startTimeMillis = startTimeMillis;
        this.currentIndex = -1;
    }

    @Override
    public void onAudioFrame(AudioFrame audioFrame) {
        if (audioFrame.printStream) {
            // Client fragments are always labelled 16000 Hz, mono, 16-bit PCM.
            MLTtsAudioFragment fragment = new MLTtsAudioFragment.Builder()
                .setAudioData(audioFrame.getPcm())
                .setSampleRateInHz(16000)
                .setChannelInfo(AudioFormat.CHANNEL_OUT_MONO)
                .setAudioFormat(AudioFormat.ENCODING_PCM_16BIT)
                .build();

            // The pair holds the start and the end of the text range.
            Pair<Integer, Integer> offset = new Pair<>(audioFrame.rangeStart, audioFrame.rangeEnd);
            currentIndex += 1;
            // The index passed is frameIndex + currentIndex + segmentIndex. For example, with
            // currentIndex 2 and segmentIndex 5 it is frameIndex + 7.
            controller.callback.onDispatchAudioAvailable(audioFrame.taskId, fragment,
                audioFrame.frameIndex + currentIndex + controller.segmentIndex, offset, null);
        }
        // The player receives only frames not played externally. This is independent of whether the
        // client got a fragment.
        if (!audioFrame.externalPlayback) {
            controller.audioPlayer.enqueueFrame(audioFrame);
            // The first-frame latency is logged once each time awaitingFirstFrame is set.
            if (controller.waitingFirstFrame) {
                controller.waitingFirstFrame = false;
                TtsLog.logInfo("SpeechSynthesisController",
                    "Time cost for the first frame playback delay: " + (System.currentTimeMillis() - controller.playStartTime) + "ms");
            }
        }
    }

    @Override
    public void onDecodeComplete(String taskId) {
        controller.audioPlaying = false;
        // This adds the last index rather than the frame count, so frames 0..3 add 3. currentIndex
        // is not reset here.
        controller.segmentIndex += currentIndex;
        TtsLog.logDebug("SpeechSynthesisController", "Decoder completed; currentIndex[" + controller.segmentIndex + "]time=["
            + (System.currentTimeMillis() - startTimeMillis) + "]");
        // decoding is cleared before dispatchNext so the next task can start decoding.
        controller.notifyControllerThread();

    }

    @Override
    public void onPlayerError(String taskId, int errorCode, String errorMessage) {
        TtsLog.logError("SpeechSynthesisController", "Receive player error taskId[" + taskId + "] errorCode[" + errorCode + "] errorMsg[" + errorMessage + "]");
        // Player errors always use id 11305, with the code prefixed by "0", so errorCode 3 gives
        // "03".
        MLTtsError mlTtsError = new MLTtsError.Builder().setErrorId(MLTtsError.ERR_AUDIO_PLAYER_FAILED)
            .setErrorMsg(errorMessage).setExtension("0" + errorCode).build();
        controller.callback.onDispatchError(taskId, mlTtsError);
    }
}
