package com.huawei.hms.ml.language.common.translate;

import android.os.Bundle;

/**
 * Stand-in for the HMS language module interface (not served): the language pair of an
 * on-device translator and the app's identity.
 */
public class TranslateOptionsParcel {
    public final String sourceLanguage;
    public final String targetLanguage;
    public final Bundle appInfo;

    public TranslateOptionsParcel(String sourceLanguage, String targetLanguage, Bundle appInfo) {
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
        this.appInfo = appInfo;
    }
}
