package com.huawei.hms.mlsdk.langdetect;

/**
 * A detected language: its code and how probable it is.
 */
public class MLDetectedLang {
    private final float probability;
    private final String langCode;

    public MLDetectedLang(float probability, String langCode) {
        this.probability = probability;
        this.langCode = langCode;
    }

    public String getLangCode() {
        return langCode;
    }

    public float getProbability() {
        return probability;
    }
}
