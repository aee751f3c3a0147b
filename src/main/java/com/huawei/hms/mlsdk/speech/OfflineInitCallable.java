/*
 * Task body for offline engine setup. It stamps the engine's lastTimestamp before initialize,
 * which is the start point for the duration SynthesisInitSuccessListener logs, and it returns null
 * as its result.
 */
package com.huawei.hms.mlsdk.speech;

import com.huawei.hms.mlkit.tts.common.TtsOptionsParcel;

import java.util.concurrent.Callable;

/**
 * Initializes the remote engine with the given options, then applies them as config.
 */
public class OfflineInitCallable implements Callable {
    public final SynthesisFileListener task;
    public final TtsOptionsParcel options;

    public OfflineInitCallable(SynthesisFileListener task, TtsOptionsParcel options) {
        this.task = task;
        this.options = options;
    }

    @Override
    public Object call() throws Exception {
        task.engine.lastTimestamp = System.currentTimeMillis();
        int resultInt = task.engine.remoteEngine.initialize(options);
        // A negative result is only logged: initialized is still set and the config is still
        // applied.
        if (resultInt < 0) {
            TtsLog.logError("SynthesisEngine", "RemoteOnDeviceTts.getInstance().initialize() failed");
        }
        task.engine.initialized = true;
        task.engine.remoteEngine.updateConfig(options);
        return null;
    }
}
