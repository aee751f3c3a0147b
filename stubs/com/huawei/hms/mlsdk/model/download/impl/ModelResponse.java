package com.huawei.hms.mlsdk.model.download.impl;

/**
 * Stand-in for the HMS ML SDK's model query answer (not served): the JSON of POST
 * v1/model/queryModel; retCode "0" is a success.
 */
public class ModelResponse {
    private String retCode;
    private String retMsg;
    private String modelName;
    private String modelVersion;
    private String downloadUrl;
    private String signature;
    private long fileSize;

    public boolean isSuccessful() {
        return "0".equals(retCode);
    }

    public String getRetMsg() {
        return retMsg;
    }

    public String getModelVersion() {
        return modelVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getSignature() {
        return signature;
    }

    public long getFileSize() {
        return fileSize;
    }
}
