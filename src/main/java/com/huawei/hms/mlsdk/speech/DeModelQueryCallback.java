package com.huawei.hms.mlsdk.speech;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Handles the de-DE answer in the offline model query chain, then asks for it-IT models on the
 * same client.
 */
public class DeModelQueryCallback implements Callback {
    public final SpeakerProvider.InitCallback listener;
    public final SpeakerProvider provider;
    public final OkHttpClient client;

    public DeModelQueryCallback(SpeakerProvider provider, SpeakerProvider.InitCallback listener, OkHttpClient client) {
        this.provider = provider;
        this.listener = listener;
        this.client = client;
    }

    @Override
    public void onFailure(Call call, IOException exception) {
        SpeakerProvider.notifyQueryFailure(provider, exception, listener);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body can be read only once, so the string is kept for every check below.
        String responseJson = response.body().string();
        // An answer with no data is not an error; the chain just moves on to it-IT.
        if (SpeakerProvider.hasNoData(provider, responseJson)) {
            SpeakerProvider.queryItModelsOf(provider, listener, client);
        } else if (SpeakerProvider.validateResponseOf(provider, "offline", responseJson)) {
            SpeakerProvider.getModelUrls(provider).addAll(SpeakerProvider.parseModelUrlsOf(provider, responseJson));
            SpeakerProvider.queryItModelsOf(provider, listener, client);
        } else {
            // A failed or malformed answer ends the chain here with status 1, and it-IT is never
            // queried.
            TtsLog.logError(SpeakerProvider.TAG, "Use default List; Voice list parse error.[" + responseJson + "]");
            if (listener != null) {
                listener.onInit(1);
            }
        }
    }
}
