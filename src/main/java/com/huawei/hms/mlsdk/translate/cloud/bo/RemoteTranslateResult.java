/*
 * Exposes the source text, its translation and the detected language through getters only; nothing
 * in the class sets them.
 */
package com.huawei.hms.mlsdk.translate.cloud.bo;

/**
 * One text of a cloud translation answer.
 */
public class RemoteTranslateResult {
    private String sourceText;
    private String translatedText;
    private String detectedLanguage;

    public String getSourceText() {
        return sourceText;
    }

    public String getTranslatedText() {
        return translatedText;
    }

    public String getDetectedLanguage() {
        return detectedLanguage;
    }
}
