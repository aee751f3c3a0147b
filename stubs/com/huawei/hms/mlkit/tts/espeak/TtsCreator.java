package com.huawei.hms.mlkit.tts.espeak;

import com.huawei.hms.feature.dynamic.IObjectWrapper;
import com.huawei.hms.mlkit.tts.common.IRemoteTtsCallback;
import com.huawei.hms.mlkit.tts.common.IRemoteTtsCreator;
import com.huawei.hms.mlkit.tts.common.IRemoteTtsDelegate;
import com.huawei.hms.mlkit.tts.common.TtsCancelParcel;
import com.huawei.hms.mlkit.tts.common.TtsOptionsParcel;
import com.huawei.hms.mlkit.tts.common.TtsParcel;
import com.huawei.hms.mlkit.tts.common.TtsTextParcel;

import android.os.RemoteException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Speech;

/**
 * Stand-in for the on-device speech module of the phone's ML service app (a host this machine
 * lacks): its creator, loaded by name as the module loader does, hands out synthesisers that need
 * the downloaded voice model (its file names the voice's language) and speak each sentence with
 * Speech (espeak-ng), calling back with the sentence's PCM and text range.
 */
public class TtsCreator extends IRemoteTtsCreator.Stub {
    private static final Pattern SENTENCE = Pattern.compile("[^。！？.!?；;]+[。！？.!?；;]*");

    @Override
    public IRemoteTtsDelegate newRemoteTtsDelegate() {
        return new IRemoteTtsDelegate.Stub() {
            private final Set<String> cancelled = new HashSet<>();
            private IRemoteTtsCallback callback;
            private String language;

            @Override
            public int initialize(IObjectWrapper context, TtsOptionsParcel options) {
                updateConfig(options);
                return language == null ? -1 : 0;
            }

            @Override
            public void updateConfig(TtsOptionsParcel options) {
                try {
                    language = new String(Files.readAllBytes(new File(options.filePath).toPath()), StandardCharsets.UTF_8).trim();
                } catch (Exception e) {
                    language = null;
                }
            }

            @Override
            public void addCallback(IRemoteTtsCallback callback) {
                this.callback = callback;
            }

            @Override
            public void startSynthesis(TtsTextParcel text) throws RemoteException {
                for (Matcher sentence = SENTENCE.matcher(text.text); sentence.find() && !cancelled.contains(text.taskId); ) {
                    TtsParcel parcel = new TtsParcel();
                    try {
                        parcel.pcm = Speech.pcm(sentence.group(), language);
                    } catch (Exception e) {
                        throw new RemoteException(e.getMessage());
                    }
                    parcel.rangeStart = sentence.start();
                    parcel.rangeEnd = sentence.end();
                    callback.callbackFromAPK(parcel);
                }
            }

            @Override
            public void stopSynthesis(TtsCancelParcel cancel) {
                cancelled.addAll(cancel.taskIds);
            }

            @Override
            public void destroy() {
                callback = null;
            }
        };
    }
}
