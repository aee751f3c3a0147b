/*
 * Carries the languages and texts of one translation request; the texts list is stored as the
 * reference given, so later changes the caller makes to it show through getTexts.
 */
package com.huawei.hms.mlsdk.translate;

import java.util.List;

/**
 * The body of POST v1/translation/language/translate: the languages and the texts.
 */
public class MLTranslateRequest {
    /**
     * Left non-final so setSourceLanguage can replace it; the target and texts stay as
     * constructed.
     */
    private String sourceLanguage;
    private final String targetLanguage;
    private final List<String> texts;

    public MLTranslateRequest(String sourceLanguage, String targetLanguage, List<String> texts) {
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
        this.texts = texts;
    }

    public List<String> getTexts() {
        return texts;
    }

    public void setSourceLanguage(String sourceLanguage) {
        this.sourceLanguage = sourceLanguage;
    }
}
