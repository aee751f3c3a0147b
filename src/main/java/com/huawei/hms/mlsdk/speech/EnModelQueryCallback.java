package com.huawei.hms.mlsdk.speech;

import okhttp3.OkHttpClient;

/**
 * Handles the en-US answer in the offline model query chain, then asks for fr-FR models.
 */
public class EnModelQueryCallback extends ModelQueryChainCallback {
    public EnModelQueryCallback(SpeakerProvider provider, SpeakerProvider.InitCallback listener, OkHttpClient client) {
        super(provider, listener, client);
    }

    @Override
    void queryNext() {
        SpeakerProvider.queryFrModelsOf(provider, listener, client);
    }
}
