package com.huawei.hms.ml.language.common.langdetect;

import android.os.Bundle;

/**
 * Stand-in for the HMS language module interface (not served): the trusted threshold and the
 * app's identity.
 */
public class LangDetectOptionsParcel {
    public final float threshold;
    public final Bundle appInfo;

    public LangDetectOptionsParcel(float threshold, Bundle appInfo) {
        this.threshold = threshold;
        this.appInfo = appInfo;
    }
}
