package com.huawei.hms.mlsdk.common;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the HMS ML SDK's application object (not served): the app's context and its
 * credentials for the ML services. The SDK finds the app's context at start; this stand-in asks
 * the platform for the running application.
 */
public class MLApplication {
    private static final MLApplication instance = new MLApplication();
    private String apiKey;

    public static MLApplication getInstance() {
        return instance;
    }

    public Context getAppContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no running application", e);
        }
    }

    /**
     * The app's identity for the ML services' reports.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("packageName", getAppContext().getPackageName());
        return bundle;
    }

    public MLApplicationSetting getAppSetting() {
        return MLApplicationSetting.fromResource(getAppContext());
    }

    /**
     * The token that the cloud services check: the app's API key.
     */
    public String getAuthorizationToken() {
        return apiKey;
    }

    public String getAppName() {
        return getAppContext().getPackageName();
    }

    public String getUniqueKey() {
        return getAppContext().getPackageName();
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
}
