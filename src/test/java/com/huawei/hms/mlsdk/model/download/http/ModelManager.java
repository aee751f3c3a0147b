package com.huawei.hms.mlsdk.model.download.http;

import com.huawei.hms.mlsdk.model.download.impl.RemoteModelManagerInterface;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The manager that ModelManagerDelegate.getModels finds beside TestModel.
 */
public class ModelManager implements RemoteModelManagerInterface {
  @SuppressWarnings("unchecked")
  @Override
  public <T> Set<T> getDownloadedModels(Map<String, String> models) {
    Set<T> found = new HashSet<>();
    for (String name : models.keySet()) {
      found.add((T) new TestModel(name));
    }
    return found;
  }
}
