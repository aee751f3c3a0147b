package com.huawei.hms.mlsdk.model.download.strategy;

import com.huawei.hms.mlsdk.common.MLException;
import com.huawei.hms.mlsdk.model.download.impl.ModelResponse;

/**
 * Stand-in for the HMS ML SDK (not served): what a kind of model does when its query fails, and
 * the name under which its downloads are reported.
 */
public interface ModelDownloadStrategy {
    void handleRequestFail(ModelResponse response) throws MLException;

    String getHaField(ModelResponse response);
}
