/*
 * Resolves the three strategy objects an MLRemoteModel carries: config management, file management
 * and download. Each method returns the model's own getter result unchanged, so a null model
 * throws NullPointerException. The class holds no state, so one instance can serve any number of
 * models and threads.
 */
package com.huawei.hms.mlsdk.model.download.http;

import com.huawei.hms.mlsdk.model.download.MLRemoteModel;
import com.huawei.hms.mlsdk.model.download.strategy.ModelConfigManagerStrategy;
import com.huawei.hms.mlsdk.model.download.strategy.ModelDownloadStrategy;
import com.huawei.hms.mlsdk.model.download.strategy.ModelFileManagerStrategy;

/**
 * 模型管理策略解析器。
 *
 */
public class StrategyResolver {
    /**
     * 从MLRemoteModel中获取ModelConfigManagerStrategy对象。
     *
     * @return ModelConfigManagerStrategy对象
     */
    public ModelConfigManagerStrategy fetchConfigStrategy(MLRemoteModel mlRemoteModel) {
        return mlRemoteModel.getConfigStrategy();
    }

    /**
     * 从MLRemoteModel中获取ModelFileManagerStrategy对象。
     *
     * @return ModelFileManagerStrategy对象
     */
    public ModelFileManagerStrategy fetchFileStrategy(MLRemoteModel mlRemoteModel) {
        return mlRemoteModel.getFileStrategy();
    }

    /**
     * 从MLRemoteModel中获取ModelDownloadStrategy对象。
     *
     * @return ModelDownloadStrategy对象
     */
    public ModelDownloadStrategy fetchDownloadStrategy(MLRemoteModel mlRemoteModel) {
        return mlRemoteModel.getDownloadStrategy();
    }

}
