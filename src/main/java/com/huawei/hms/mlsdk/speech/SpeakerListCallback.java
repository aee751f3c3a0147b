package com.huawei.hms.mlsdk.speech;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Handles the answer of GET /v1/tts/list: a valid list of the cloud's languages and their speakers
 * is kept (and marks the list loaded when it changed); the listener is told 0, or 1 for a bad
 * answer.
 */
public class SpeakerListCallback implements Callback {
    public final SpeakerProvider provider;
    public final SpeakerProvider.InitCallback listener;
    public final long queryTime;

    public SpeakerListCallback(SpeakerProvider provider, SpeakerProvider.InitCallback listener, long queryTime) {
        this.provider = provider;
        this.listener = listener;
        this.queryTime = queryTime;
    }

    @Override
    public void onFailure(Call call, IOException exception) {
        SpeakerProvider.notifyQueryFailure(provider, exception, listener);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String responseJson = response.body().string();
        if (SpeakerProvider.validateResponseOf(provider, "online", responseJson)) {
            String speakerJson = RemoteTtsUtil.getJsonArray(RemoteTtsUtil.parseJsonObject(responseJson), "languages").toString();
            if (!TextUtils.equals(SpeakerProvider.readSpeakerJsonOf(provider), speakerJson)) {
                SpeakerProvider.setLoaded(provider, true);
                SpeakerProvider.saveSpeakerJsonOf(provider, speakerJson);
            }
            if (listener != null) {
                listener.onInit(0);
            }
        } else {
            TtsLog.logError(SpeakerProvider.TAG, "Use default List; Voice list parse error.[" + responseJson + "]");
            if (listener != null) {
                listener.onInit(1);
            }
        }
    }
}
