package com.huawei.hms.mlsdk.tts.download.strategy;

import com.huawei.hms.mlsdk.common.MLException;
import com.huawei.hms.mlsdk.model.download.impl.ModelResponse;
import com.huawei.hms.mlsdk.model.download.strategy.ModelDownloadStrategy;

/**
 * Stand-in for the HMS speech SDK (not served): a failed voice model query fails the download.
 */
public class DownloadManager implements ModelDownloadStrategy {
    @Override
    public void handleRequestFail(ModelResponse response) throws MLException {
        throw new MLException("Failed to query the voice model: " + response.getRetMsg(), 2);
    }

    @Override
    public String getHaField(ModelResponse response) {
        return "MLKitTts-ModelDownload";
    }
}
