package com.huawei.hms.ml.language.common.langdetect;

/**
 * Stand-in for the HMS language module interface (not served): one detected language.
 */
public class LangDetectParcel {
    public final String languageCode;
    public final float prob;

    public LangDetectParcel(String languageCode, float prob) {
        this.languageCode = languageCode;
        this.prob = prob;
    }
}
