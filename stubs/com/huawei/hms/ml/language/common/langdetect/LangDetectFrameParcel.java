package com.huawei.hms.ml.language.common.langdetect;

/**
 * Stand-in for the HMS language module interface (not served): a text to detect and how many
 * candidates to give at most.
 */
public class LangDetectFrameParcel {
    public final String text;
    public final int maxResults;

    public LangDetectFrameParcel(String text, int maxResults) {
        this.text = text;
        this.maxResults = maxResults;
    }
}
