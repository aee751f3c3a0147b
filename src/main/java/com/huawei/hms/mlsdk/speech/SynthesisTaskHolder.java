/*
 * Holds an offline engine together with the event being synthesized, both fixed at construction,
 * and is typed as a SpeakerCallbackMarker.
 */
package com.huawei.hms.mlsdk.speech;

import com.huawei.hms.mlsdk.tts.engine.offline.SynthesisEngineOffline;

public class SynthesisTaskHolder implements SpeakerCallbackMarker {
    public final SynthesisEngineOffline engine;

    public final TtsEvent request;

    public SynthesisTaskHolder(SynthesisEngineOffline synthesisEngine, TtsEvent event) {
        engine = synthesisEngine;
        request = event;
    }
}
