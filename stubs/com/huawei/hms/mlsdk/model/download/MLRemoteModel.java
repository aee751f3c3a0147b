package com.huawei.hms.mlsdk.model.download;

import com.huawei.hms.mlsdk.model.download.strategy.ModelConfigManagerStrategy;
import com.huawei.hms.mlsdk.model.download.strategy.ModelDownloadStrategy;
import com.huawei.hms.mlsdk.model.download.strategy.ModelFileManagerStrategy;

/**
 * Stand-in for the HMS ML SDK's downloadable model (not served): a model's name and the three
 * strategies of its kind (configuration, download, files).
 */
public abstract class MLRemoteModel {
    private final String modelName;
    private final ModelConfigManagerStrategy configStrategy;
    private final ModelDownloadStrategy downloadStrategy;
    private final ModelFileManagerStrategy fileStrategy;

    protected MLRemoteModel() {
        this(null, null, null, null);
    }

    protected MLRemoteModel(String modelName, ModelConfigManagerStrategy configStrategy,
                            ModelDownloadStrategy downloadStrategy, ModelFileManagerStrategy fileStrategy) {
        this.modelName = modelName;
        this.configStrategy = configStrategy;
        this.downloadStrategy = downloadStrategy;
        this.fileStrategy = fileStrategy;
    }

    public String getModelName() {
        return modelName;
    }

    public ModelConfigManagerStrategy getConfigStrategy() {
        return configStrategy;
    }

    public ModelDownloadStrategy getDownloadStrategy() {
        return downloadStrategy;
    }

    public ModelFileManagerStrategy getFileStrategy() {
        return fileStrategy;
    }
}
