package com.huawei.hms.mlsdk.tts;

import com.huawei.hms.mlsdk.model.download.impl.RemoteModelManagerInterface;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The manager that ModelManagerDelegate.getModels finds beside MLTtsLocalModel: the downloaded
 * voice models, by their names.
 */
public class ModelManager implements RemoteModelManagerInterface {
    @SuppressWarnings("unchecked")
    @Override
    public <T> Set<T> getDownloadedModels(Map<String, String> models) {
        Set<T> found = new HashSet<>();
        for (String name : models.keySet()) {
            found.add((T) new MLTtsLocalModel.Factory(name).create());
        }
        return found;
    }
}
