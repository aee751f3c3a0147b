package com.huawei.hms.mlsdk.langdetect.emoji;

import com.huawei.hms.mlsdk.common.MLApplication;

/**
 * The REST clients of the language services, one a call, made by AbstractRestClientProvider.
 */
public class RetrofitManager extends AbstractRestClientProvider {
    private static final RetrofitManager instance = new RetrofitManager();

    private RetrofitManager() {
        super(MLApplication.getInstance());
    }

    public static RetrofitManager getInstance() {
        return instance;
    }

    public RestClient getClient(String url) {
        return createRestClient(url);
    }
}
