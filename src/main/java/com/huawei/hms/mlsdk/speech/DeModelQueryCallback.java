/*
 * de-DE link of the offline model query chain: queryNext starts the it-IT query with the same
 * provider, listener and client.
 */
package com.huawei.hms.mlsdk.speech;

import okhttp3.OkHttpClient;

public class DeModelQueryCallback extends ModelQueryChainCallback {
    public DeModelQueryCallback(SpeakerProvider provider, SpeakerProvider.InitCallback listener, OkHttpClient client) {
        super(provider, listener, client);
    }

    @Override
    void queryNext() {
        SpeakerProvider.queryItModelsOf(provider, listener, client);
    }
}
