package com.huawei.hms.mlsdk.common;

/**
 * Stand-in for the HMS ML SDK's application object (not served): the app's credentials for the
 * ML services.
 */
public class MLApplication {
    private static final MLApplication instance = new MLApplication();
    private String apiKey;

    public static MLApplication getInstance() {
        return instance;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
}
