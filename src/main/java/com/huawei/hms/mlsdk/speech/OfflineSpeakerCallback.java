/*
 * Final handler of the offline model query chain, used for the it-IT reply. A transport failure
 * reports status 1 through notifyQueryFailure; a reply that passes the offline checks merges its
 * model URLs into the provider's set and caches that set as JSON.
 */
package com.huawei.hms.mlsdk.speech;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class OfflineSpeakerCallback implements Callback {
    public final SpeakerProvider.InitCallback listener;
    public final SpeakerProvider provider;

    public OfflineSpeakerCallback(SpeakerProvider provider, SpeakerProvider.InitCallback listener) {
        this.provider = provider;
        this.listener = listener;
    }

    @Override
    public void onFailure(Call call, IOException exception) {
        SpeakerProvider.notifyQueryFailure(provider, exception, listener);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String responseJson = response.body().string();
        if (SpeakerProvider.validateResponseOf(provider, "offline", responseJson)) {
            // The provider's set is not cleared here, so URLs merged by other queries remain in
            // it.
            SpeakerProvider.getModelUrls(provider).addAll(SpeakerProvider.parseModelUrlsOf(provider, responseJson));
            String speakerJson = new Gson().toJson(SpeakerProvider.getModelUrls(provider));
            // loaded and the cache change only when the serialized set differs from the stored
            // JSON; the listener gets status 0 either way.
            if (!TextUtils.equals(SpeakerProvider.readOfflineSpeakerJsonOf(provider), speakerJson)) {
                SpeakerProvider.setLoaded(provider, true);
                SpeakerProvider.saveOfflineSpeakerJsonOf(provider, speakerJson);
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
