package com.huawei.hms.mlsdk.speech;

/**
 * The listener processes the speaker list initialization.
 */
public class SpeakerListInitListener implements SpeakerProvider.InitCallback {

    public SpeakerListInitListener(SpeechSynthesisController controller) {

    }

    /**
     * The method is called when the speaker list initialization finishes.
     *
     * @param status TTS service operation result
     */
    @Override
    public void onInit(int status) {
        // Status 0 means success and 1 means failure. Offline speakers load for every status,
        // including other values.
        if (status == 0) {
            TtsLog.logDebug("SpeechSynthesisController", "requestSpeakerList success");
        } else if (1 == status) {
            TtsLog.logDebug("SpeechSynthesisController", "requestSpeakerList fail, begin to load sp or local data");
        }
        SpeakerProvider.getInstance().loadOfflineSpeakers();
    }
}
