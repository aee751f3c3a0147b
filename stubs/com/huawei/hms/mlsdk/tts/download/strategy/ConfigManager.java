package com.huawei.hms.mlsdk.tts.download.strategy;

import com.huawei.hms.mlsdk.model.download.MLRemoteModel;
import com.huawei.hms.mlsdk.model.download.impl.ModelResponse;
import com.huawei.hms.mlsdk.model.download.strategy.ModelConfigManagerStrategy;

import java.util.Map;

/**
 * Stand-in for the HMS speech SDK (not served): a voice model is checked against the service's
 * checksum and fetched again when its file changed or the service has a newer version.
 */
public class ConfigManager implements ModelConfigManagerStrategy {
    @Override
    public String getOriginHash(MLRemoteModel model, ModelResponse response) {
        return response.getSignature();
    }

    @Override
    public boolean isModelFileNeedUpdate(MLRemoteModel model, Map<String, String> modelInfo) {
        return !String.valueOf(modelInfo.get("hash")).equals(modelInfo.get("currentHash"));
    }

    @Override
    public boolean isModelVersionNeedUpdated(MLRemoteModel model, ModelResponse response, Map<String, String> modelInfo) {
        return response != null && !String.valueOf(response.getModelVersion()).equals(modelInfo.get("version"));
    }
}
