package com.huawei.hms.mlsdk.translate.cloud.bo;

/**
 * A cloud translation answer; code "0" is a success.
 */
public class RemoteTranslateResponse {
    private String code;
    private RemoteTranslatedResultData data;

    public String getCode() {
        return code;
    }

    public RemoteTranslatedResultData getData() {
        return data;
    }
}
