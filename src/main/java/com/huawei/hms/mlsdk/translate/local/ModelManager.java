package com.huawei.hms.mlsdk.translate.local;

import com.huawei.hms.mlsdk.model.download.impl.RemoteModelManagerInterface;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The manager that ModelManagerDelegate.getModels finds beside MLLocalTranslatorModel: the
 * downloaded translation models, each named "translate-en_" and its language.
 */
public class ModelManager implements RemoteModelManagerInterface {
  @SuppressWarnings("unchecked")
  @Override
  public <T> Set<T> getDownloadedModels(Map<String, String> models) {
    Set<T> found = new HashSet<>();
    for (String name : models.keySet()) {
      found.add((T) new MLLocalTranslatorModel.Factory(name.substring(name.indexOf('_') + 1)).create());
    }
    return found;
  }
}
