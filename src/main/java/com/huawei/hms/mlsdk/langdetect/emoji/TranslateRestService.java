package com.huawei.hms.mlsdk.langdetect.emoji;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * This interface defines a remote service api.
 *
 */
public interface TranslateRestService {

    /**
     * Post remote request.
     *
     * @param url              The url address for remote service.
     * @param headers          The request header for remote service.
     * @param body             The request for remote service.
     * @return The remote response
     */
    @POST
    Call<String> post(@Url String url, @HeaderMap Map<String, String> headers, @Body String body);
}
