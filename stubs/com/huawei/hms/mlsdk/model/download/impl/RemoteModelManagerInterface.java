package com.huawei.hms.mlsdk.model.download.impl;

import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the HMS ML SDK (not served): the manager of one kind of model turns the stored
 * configuration of its downloaded models (model name to its information) into models.
 */
public interface RemoteModelManagerInterface {
    <T> Set<T> getDownloadedModels(Map<String, String> models);
}
