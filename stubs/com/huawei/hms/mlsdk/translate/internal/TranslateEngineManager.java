package com.huawei.hms.mlsdk.translate.internal;

import android.content.Context;

import com.huawei.hms.ml.language.common.translate.TranslateOptionsParcel;

/**
 * Stand-in for the translation engine of the phone's ML service app (a host this machine lacks):
 * the OfflineTranslator stand-in does the work; a language's model level is 1 for the languages of
 * the stand-ins' glossary (Chinese and English) and 0 for others.
 */
public class TranslateEngineManager {
    private static final TranslateEngineManager instance = new TranslateEngineManager();

    public static TranslateEngineManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
    }

    public void setOptions(Context context, TranslateOptionsParcel options) {
    }

    public int getModelLevel(Context context, String language) {
        return language.startsWith("zh") || language.equals("en") ? 1 : 0;
    }

    public void release(Context context) {
    }
}
