/*
 * On success, stamps the engine's deadline and logs the time since lastTimestamp (for example, a
 * deadline of 1500 and a lastTimestamp of 1200 log 300ms), then wakes the engine's waiters via
 * signalReady.
 */
package com.huawei.hms.mlsdk.speech;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.mlsdk.tts.engine.offline.SynthesisEngineOffline;

public class SynthesisInitSuccessListener implements OnSuccessListener {
    public final SynthesisFileListener task;

    public SynthesisInitSuccessListener(SynthesisFileListener task) {
        this.task = task;
    }

    @Override
    public void onSuccess(Object object) {
        task.engine.deadline = System.currentTimeMillis();
        TtsLog.logDebug("SynthesisEngine", task.engine.remoteEngine + " initialize duration:" + (task.engine.deadline - task.engine.lastTimestamp) + "ms");
        SynthesisEngineOffline.signalReady(task.engine);
    }
}
