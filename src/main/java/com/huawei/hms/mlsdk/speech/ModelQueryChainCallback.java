package com.huawei.hms.mlsdk.speech;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * One link of the offline voice model query chain: keeps the models of its language's answer and
 * asks for the next language on the same client; a bad answer ends the chain with status 1.
 */
abstract class ModelQueryChainCallback implements Callback {
    public final SpeakerProvider.InitCallback listener;
    public final SpeakerProvider provider;
    public final OkHttpClient client;

    ModelQueryChainCallback(SpeakerProvider provider, SpeakerProvider.InitCallback listener, OkHttpClient client) {
        this.provider = provider;
        this.listener = listener;
        this.client = client;
    }

    abstract void queryNext();

    @Override
    public void onFailure(Call call, IOException exception) {
        SpeakerProvider.notifyQueryFailure(provider, exception, listener);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String responseJson = response.body().string();
        if (SpeakerProvider.hasNoData(provider, responseJson)) {
            queryNext();
        } else if (SpeakerProvider.validateResponseOf(provider, "offline", responseJson)) {
            SpeakerProvider.getModelUrls(provider).addAll(SpeakerProvider.parseModelUrlsOf(provider, responseJson));
            queryNext();
        } else {
            TtsLog.logError(SpeakerProvider.TAG, "Use default List; Voice list parse error.[" + responseJson + "]");
            if (listener != null) {
                listener.onInit(1);
            }
        }
    }
}
