package com.huawei.hms.mlsdk.speech;

import okhttp3.OkHttpClient;

/**
 * Handles the zh-Hans answer in the offline model query chain, then asks for en-US models.
 */
public class ZhHansModelQueryCallback extends ModelQueryChainCallback {
    public ZhHansModelQueryCallback(SpeakerProvider provider, SpeakerProvider.InitCallback listener, OkHttpClient client) {
        super(provider, listener, client);
    }

    @Override
    void queryNext() {
        SpeakerProvider.queryEnModelsOf(provider, listener, client);
    }
}
