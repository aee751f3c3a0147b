package com.huawei.hms.mlsdk.speech;

import android.os.Bundle;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.mlkit.tts.common.TtsOptionsParcel;
import com.huawei.hms.mlsdk.common.MLApplication;
import com.huawei.hms.mlsdk.tts.engine.offline.SynthesisEngineOffline;

import java.io.File;
import java.io.IOException;

/**
 * Continues offline synthesis once the model file exists: stores its path on the engine request,
 * then starts engine initialization in the background.
 */
public class SynthesisFileListener implements OnSuccessListener<File> {
    public SynthesisFileListener(SynthesisEngineOffline synthesisEngine) {
        this.engine = synthesisEngine;
    }

    public final SynthesisEngineOffline engine;

    @Override
    public void onSuccess(File file) {
        if (file != null) {
            TtsOptionsParcel ttsOptionsParcel;
            try {
                // The canonical path is stored first because the options parcel below reads it
                // back through getFilePath.
                engine.ttsRequest.extraParam = file.getCanonicalPath();
                TtsLog.logDebug("SynthesisEngine", "filePath==" + engine.ttsRequest.getExtraParam());
                Bundle bundle = MLApplication.getInstance().toBundle();
                bundle.putString("com.huawei.hms.client.service.name:ml-computer-tts", "ml-computer-tts2.0.5.300");

                ttsOptionsParcel = new TtsOptionsParcel(bundle, engine.ttsRequest.voiceName, engine.ttsRequest.language,
                    engine.ttsRequest.getSpeed(), engine.ttsRequest.getVolume(), engine.ttsRequest.getPitch(), "",
                    engine.ttsRequest.getExtraParam());
                engine.remoteEngine = RemoteTtsUtil.createTtsDelegate(engine.ttsRequest.voiceName);
                if (engine.remoteEngine != null) {
                    Tasks.callInBackground(new OfflineInitCallable(this, ttsOptionsParcel))
                        .addOnSuccessListener(new SynthesisInitSuccessListener(this))
                        .addOnFailureListener(new SynthesisInitFailureListener(this));
                } else {
                    // No engine for this voice ends initialization as a failed one does: the
                    // deadline is set, so a later start does not wait, then waiters are woken.
                    engine.deadline = System.currentTimeMillis();
                    SynthesisEngineOffline.signalReady(engine);
                }
            } catch(IOException | RuntimeException e) {
                // A failure while resolving the path or creating the delegate ends the same way as
                // a null file, with signalReady.
                TtsLog.logDebug("SynthesisEngine", "IOException: " + e.getMessage());
                SynthesisEngineOffline.signalReady(engine);
            }
        } else {
            TtsLog.logDebug("SynthesisEngine", "file not found");
            SynthesisEngineOffline.signalReady(engine);
        }
    }
}
