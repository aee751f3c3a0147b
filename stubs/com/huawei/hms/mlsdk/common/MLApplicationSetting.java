package com.huawei.hms.mlsdk.common;

import android.content.Context;

import com.huawei.hms.ml.grs.GrsUtils;

import java.util.List;

/**
 * Stand-in for the HMS ML SDK's app settings (not served): the app id (the setting tools.ml.appid,
 * by default the package name), the package and the services' addresses.
 */
public class MLApplicationSetting {
    private final Context context;

    private MLApplicationSetting(Context context) {
        this.context = context;
    }

    public static MLApplicationSetting fromResource(Context context) {
        return new MLApplicationSetting(context);
    }

    public String getAppId() {
        return System.getProperty("tools.ml.appid", context.getPackageName());
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    /**
     * The app's signing certificate fingerprint; the stand-ins check none.
     */
    public String getCertFingerprint() {
        return "";
    }

    public List<String> getMLServiceUrls() {
        return GrsUtils.getUrls(context, false);
    }
}
