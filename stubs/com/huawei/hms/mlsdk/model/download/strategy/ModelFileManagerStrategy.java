package com.huawei.hms.mlsdk.model.download.strategy;

import com.huawei.hms.mlsdk.model.download.MLRemoteModel;

import java.util.Map;

/**
 * Stand-in for the HMS ML SDK (not served): where a kind of model keeps its files, and whether
 * its download is a zip to unpack.
 */
public interface ModelFileManagerStrategy {
    String getModelFolderPath(MLRemoteModel model);

    String getModelFilePath(MLRemoteModel model, String fileName);

    String getModelFilePath(MLRemoteModel model, Map<String, String> modelInfo);

    boolean isNeedUnCompress();
}
