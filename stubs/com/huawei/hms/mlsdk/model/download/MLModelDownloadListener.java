package com.huawei.hms.mlsdk.model.download;

/**
 * Stand-in for the HMS ML SDK's download listener (not served): told how far a model download is.
 */
public interface MLModelDownloadListener {
    void onProcess(long alreadyDownLength, long totalLength);
}
