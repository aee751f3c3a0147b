/*
 * Wraps an MLApplication and asks it for its settings and its context at each call, keeping
 * nothing of its own except the reference.
 */
package com.huawei.hms.mlsdk.langdetect.emoji;

import android.content.Context;

import com.huawei.hms.mlsdk.common.MLApplication;
import com.huawei.hms.mlsdk.common.MLApplicationSetting;

/**
 * The app's settings and context, as the REST clients need them.
 */
public class ApplicationSettings {
    private final MLApplication application;

    public ApplicationSettings(MLApplication application) {
        this.application = application;
    }

    public MLApplicationSetting getApplicationSetting() {
        return application.getAppSetting();
    }

    public Context getContext() {
        return application.getAppContext();
    }
}
