package com.huawei.hms.mlsdk.model.download.http;

import com.huawei.hms.mlsdk.model.download.MLRemoteModel;
import com.huawei.hms.mlsdk.model.download.impl.ModelResponse;
import com.huawei.hms.mlsdk.tts.download.strategy.ConfigManager;
import com.huawei.hms.mlsdk.tts.download.strategy.DownloadManager;
import com.huawei.hms.mlsdk.tts.download.strategy.FileManager;

/**
 * A kind of model for the tests: one file, like a voice model, expecting another checksum than
 * the service gives.
 */
public class TestModel extends MLRemoteModel {
  public TestModel(String name) {
    super(name, new ConfigManager() {
      @Override
      public String getOriginHash(MLRemoteModel model, ModelResponse response) {
        return "AAAAAAAAAAAAAAAAAAAAAA==";
      }
    }, new DownloadManager(), new FileManager());
  }
}
