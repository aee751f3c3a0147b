package com.huawei.hms.mlsdk.speech;

/**
 * This class is the listener for the speaker list preparation callback event.
 */
public class SpeakerListReadyListener implements SpeakerProvider.InitCallback {

    public final SpeechSynthesisController controller;

    /**
     * {@link SpeakerListReadyListener} constructor with given parameters
     *
     * @param controller Speech synthesis engine controller
     */
    public SpeakerListReadyListener(SpeechSynthesisController controller) {
        this.controller = controller;
    }

    @Override
    public void onInit(int status) {
        // Status 0 means success and 1 means failure. The request is submitted whatever the
        // status.
        if (status == 0) {
            TtsLog.logDebug("SpeechSynthesisController", "requestSpeakerList success");
        } else if (1 == status) {
            TtsLog.logDebug("SpeechSynthesisController", "requestSpeakerList fail, begin to load sp or local data");
        }
        SpeakerProvider.getInstance().getCachedSpeakers();
        // This is the engine's own request object. Setting speakerInfo changes it in place before
        // it is resubmitted.
        SynthesisOptions options = controller.cloudSynthesizer.ttsRequest;
        options.compatLevel = RemoteTtsUtil.getCompatLevel(controller.ttsConfig.getPerson());
        controller.cloudSynthesizer.setOptions(options);
    }
}
