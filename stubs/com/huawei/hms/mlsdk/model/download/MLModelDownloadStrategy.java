package com.huawei.hms.mlsdk.model.download;

/**
 * Stand-in for the HMS ML SDK's download strategy (not served): the conditions a model download
 * waits for. a() is the name the SDK gives the region code that a model query carries.
 */
public class MLModelDownloadStrategy {
    private final int region;

    private MLModelDownloadStrategy(int region) {
        this.region = region;
    }

    public int a() {
        return region;
    }

    public static class Factory {
        public MLModelDownloadStrategy create() {
            return new MLModelDownloadStrategy(0);
        }
    }
}
