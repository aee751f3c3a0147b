package com.huawei.hms.mlsdk.langdetect.cloud.bo;

/**
 * One language of a cloud detection result.
 */
public class Language {
    private String langCode;
    private float probability;

    public String getLangCode() {
        return langCode;
    }

    public float getProbability() {
        return probability;
    }
}
