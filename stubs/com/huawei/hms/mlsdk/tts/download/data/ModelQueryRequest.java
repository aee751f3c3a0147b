package com.huawei.hms.mlsdk.tts.download.data;

/**
 * Stand-in for the HMS speech SDK (not served): the body of a voice model query (POST
 * /v1/model/queryModel): the model, the processor's float type and the model level.
 */
public class ModelQueryRequest {
    private final String appId;
    private final String modelName;
    private final String cpuType;
    private final int level;
    private final int modelType;

    public ModelQueryRequest(String appId, String modelName, String cpuType, int level, int modelType) {
        this.appId = appId;
        this.modelName = modelName;
        this.cpuType = cpuType;
        this.level = level;
        this.modelType = modelType;
    }
}
