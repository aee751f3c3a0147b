package com.huawei.hms.mlsdk.tts.download.strategy;

import com.huawei.hms.mlsdk.model.download.MLRemoteModel;
import com.huawei.hms.mlsdk.model.download.strategy.ModelFileManagerStrategy;

import java.util.Map;

/**
 * Stand-in for the HMS speech SDK (not served): a voice model is one file in the model's folder.
 */
public class FileManager implements ModelFileManagerStrategy {
    @Override
    public String getModelFolderPath(MLRemoteModel model) {
        return model.getModelName();
    }

    @Override
    public String getModelFilePath(MLRemoteModel model, String fileName) {
        return fileName;
    }

    @Override
    public String getModelFilePath(MLRemoteModel model, Map<String, String> modelInfo) {
        return modelInfo.get("modelFile");
    }

    @Override
    public boolean isNeedUnCompress() {
        return false;
    }
}
