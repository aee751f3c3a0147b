package com.huawei.hms.mlsdk.speech;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hms.mlsdk.tts.engine.offline.SynthesisEngineOffline;

/**
 * Logs a failed engine initialization, then wakes the waiters of the engine that ran it.
 */
public class SynthesisInitFailureListener implements OnFailureListener {
    public final SynthesisFileListener task;

    public SynthesisInitFailureListener(SynthesisFileListener task) {
        this.task = task;
    }

    @Override
    public void onFailure(Exception e) {
        TtsLog.logDebug("SynthesisEngine", TextBuilder.newBuilder("Exception:").append(e.getMessage()).toString());
        // Waiters are woken on failure as well as on success.
        SynthesisEngineOffline.signalReady(task.engine);
    }
}
