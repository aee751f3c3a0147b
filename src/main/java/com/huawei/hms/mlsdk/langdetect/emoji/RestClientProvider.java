package com.huawei.hms.mlsdk.langdetect.emoji;

/**
 * Makes the REST client of a cloud service.
 */
public interface RestClientProvider {
    RestClient createRestClient(String remoteServer);
}
