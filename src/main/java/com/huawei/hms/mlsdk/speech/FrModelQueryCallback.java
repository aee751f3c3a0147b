package com.huawei.hms.mlsdk.speech;

import okhttp3.OkHttpClient;

/**
 * Handles the fr-FR answer in the offline model query chain, then asks for es-ES models.
 */
public class FrModelQueryCallback extends ModelQueryChainCallback {
    public FrModelQueryCallback(SpeakerProvider provider, SpeakerProvider.InitCallback listener, OkHttpClient client) {
        super(provider, listener, client);
    }

    @Override
    void queryNext() {
        SpeakerProvider.queryEsModelsOf(provider, listener, client);
    }
}
