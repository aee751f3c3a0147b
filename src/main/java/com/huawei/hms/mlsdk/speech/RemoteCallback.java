/*
 * Receives synthesized audio parcels from the remote TTS module over Binder and forwards them to
 * the offline synthesis engine of the current request. For each parcel it advances the engine's
 * playback index, sends the start event and a range event when that index reads 0, sends a range
 * event for a new text range when playback is internal, and emits the samples as an audio frame
 * tagged with the index.
 */
package com.huawei.hms.mlsdk.speech;

import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlkit.tts.common.IRemoteTtsCallback;
import com.huawei.hms.mlkit.tts.common.TtsParcel;
import com.huawei.hms.mlsdk.tts.engine.offline.SynthesisEngineOffline;

import java.util.Arrays;

public class RemoteCallback extends IRemoteTtsCallback.Stub {
    public final RemoteTtsEngine engine;

    public RemoteCallback(RemoteTtsEngine engine) {
        this.engine = engine;
    }

    @Override
    public void callbackFromAPK(TtsParcel ttsParcel) throws RemoteException {
        byte[] audio = ttsParcel.pcm;
        int rangeStart = ttsParcel.rangeStart;
        int rangeEnd = ttsParcel.rangeEnd;
        // The cast requires the engine's callback to be a SynthesisTaskHolder; any other
        // type throws ClassCastException.
        SynthesisTaskHolder callback = (SynthesisTaskHolder) RemoteTtsEngine.getCallback(engine);
        SynthesisEngineOffline offlineEngine = callback.engine;
        offlineEngine.playbackIndex++;
        if (SynthesisEngineOffline.getPlaybackIndex(offlineEngine) == 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("playExter", callback.request.externalPlayback);
            callback.engine.dispatchEvent(callback.request.taskId, 0, bundle);
            SynthesisEngineOffline.dispatchRangeEvent(callback.engine, rangeStart, rangeEnd, callback.request);
        }
        TtsEvent request = callback.request;
        if (!request.externalPlayback) {
            SynthesisEngineOffline synthesisEngineOffline = callback.engine;
            // Both ends must differ from the stored indices; a parcel sharing either end, such as
            // 0..8 against stored 0..5, sends no range event here.
            if (synthesisEngineOffline.startIndex != rangeStart && synthesisEngineOffline.endIndex != rangeEnd) {
                SynthesisEngineOffline.dispatchRangeEvent(synthesisEngineOffline, rangeStart, rangeEnd, request);
            }
        }
        TtsLog.logDebug("SynthesisEngine", "audio result = " + Arrays.toString(audio));
        // The frame index passed is the playback index after this parcel's increment.
        callback.engine.emitAudioFrame(callback.request, audio, 2, rangeStart, rangeEnd, SynthesisEngineOffline.getPlaybackIndex(callback.engine));
        SmartLog.i("Tts_SDK_RemoteOnDeviceTts", "callback from apk :rangeStart: " + rangeStart + "+ rangeStart: " + rangeEnd);
    }
}
