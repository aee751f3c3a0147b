package com.huawei.hms.mlsdk.translate;

/**
 * One translated text: the source, its translation and the language detected in it.
 */
public class TranslationItem {
    private final String sourceText;
    private final String translatedText;
    private final String detectedLanguage;

    public TranslationItem(String sourceText, String translatedText, String detectedLanguage) {
        this.sourceText = sourceText;
        this.translatedText = translatedText;
        this.detectedLanguage = detectedLanguage;
    }

    public String getTranslatedText() {
        return translatedText;
    }
}
