package com.huawei.hms.mlsdk.langdetect.cloud.bo;

/**
 * One text of a cloud detection request, with the language it is thought to be in (empty when
 * none).
 */
public class RemoteLangDetectReqContent {
    private final String language;
    private final String text;

    public RemoteLangDetectReqContent(String language, String text) {
        this.language = language;
        this.text = text;
    }
}
