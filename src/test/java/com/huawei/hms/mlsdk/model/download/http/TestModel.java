package com.huawei.hms.mlsdk.model.download.http;

import com.huawei.hms.mlsdk.common.MLException;
import com.huawei.hms.mlsdk.model.download.MLRemoteModel;
import com.huawei.hms.mlsdk.model.download.impl.ModelResponse;
import com.huawei.hms.mlsdk.model.download.strategy.ModelConfigManagerStrategy;
import com.huawei.hms.mlsdk.model.download.strategy.ModelDownloadStrategy;
import com.huawei.hms.mlsdk.model.download.strategy.ModelFileManagerStrategy;

import java.util.Map;

/**
 * A kind of model for the tests: one file, expecting another checksum than the service gives.
 */
public class TestModel extends MLRemoteModel {
  public TestModel(String name) {
    super(name, new ModelConfigManagerStrategy() {
      @Override
      public String getOriginHash(MLRemoteModel model, ModelResponse response) {
        return "AAAAAAAAAAAAAAAAAAAAAA==";
      }

      @Override
      public boolean isModelFileNeedUpdate(MLRemoteModel model, Map<String, String> info) {
        return !info.get("hash").equals(info.get("currentHash"));
      }

      @Override
      public boolean isModelVersionNeedUpdated(MLRemoteModel model, ModelResponse response, Map<String, String> info) {
        return !response.getModelVersion().equals(info.get("version"));
      }
    }, new ModelDownloadStrategy() {
      @Override
      public void handleRequestFail(ModelResponse response) throws MLException {
        throw new MLException(response.getRetMsg(), 2);
      }

      @Override
      public String getHaField(ModelResponse response) {
        return "TestModelDownload";
      }
    }, new ModelFileManagerStrategy() {
      @Override
      public String getModelFolderPath(MLRemoteModel model) {
        return model.getModelName();
      }

      @Override
      public String getModelFilePath(MLRemoteModel model, String fileName) {
        return fileName;
      }

      @Override
      public String getModelFilePath(MLRemoteModel model, Map<String, String> info) {
        return info.get("modelFile");
      }

      @Override
      public boolean isNeedUnCompress() {
        return false;
      }
    });
  }
}
