/*
 * es-ES link of the offline model query chain: queryNext starts the de-DE query with the same
 * provider, listener and client.
 */
package com.huawei.hms.mlsdk.speech;

import okhttp3.OkHttpClient;

public class EsModelQueryCallback extends ModelQueryChainCallback {
    public EsModelQueryCallback(SpeakerProvider provider, SpeakerProvider.InitCallback listener, OkHttpClient client) {
        super(provider, listener, client);
    }

    @Override
    void queryNext() {
        SpeakerProvider.queryDeModelsOf(provider, listener, client);
    }
}
