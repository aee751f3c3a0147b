package com.huawei.hms.mlsdk.model.download.strategy;

import com.huawei.hms.mlsdk.model.download.MLRemoteModel;
import com.huawei.hms.mlsdk.model.download.impl.ModelResponse;

import java.util.Map;

/**
 * Stand-in for the HMS ML SDK (not served): how a kind of model tells the checksum of a download
 * and whether a stored model must be fetched again.
 */
public interface ModelConfigManagerStrategy {
    String getOriginHash(MLRemoteModel model, ModelResponse response);

    boolean isModelFileNeedUpdate(MLRemoteModel model, Map<String, String> modelInfo);

    boolean isModelVersionNeedUpdated(MLRemoteModel model, ModelResponse response, Map<String, String> modelInfo);
}
