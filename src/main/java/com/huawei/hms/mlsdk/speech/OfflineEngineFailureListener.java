/*
 * Failure listener for an offline synthesis engine task: it logs only the exception message, then
 * lets the engine's waiters proceed through signalReady, with the deadline stamped at the failure
 * time.
 */
package com.huawei.hms.mlsdk.speech;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hms.mlsdk.tts.engine.offline.SynthesisEngineOffline;

public class OfflineEngineFailureListener implements OnFailureListener {
    public final SynthesisEngineOffline engine;

    public OfflineEngineFailureListener(SynthesisEngineOffline engine) {
        this.engine = engine;
    }

    @Override
    public void onFailure(Exception e) {
        TtsLog.logDebug("SynthesisEngine", TextBuilder.newBuilder("Exception:").append(e.getMessage()).toString());
        // Failure ends initialization as success does: the deadline is set, then waiters woken.
        engine.deadline = System.currentTimeMillis();
        SynthesisEngineOffline.signalReady(engine);
    }
}
