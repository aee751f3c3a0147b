/*
 * Wraps a Retrofit instance and creates typed service proxies from annotated interfaces through
 * it.
 */
package com.huawei.hms.mlsdk.langdetect.emoji;

import retrofit2.Retrofit;

public class RestClient {
    private Retrofit retrofit;

    public RestClient(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
