/*
 * Describes one language's downloadable translation model and the strategies the download and file
 * code use for it. The private constructor joins the name made by Factory with a new ConfigManager
 * and two strategies shared by every instance: DOWNLOAD turns a failed query into an MLException
 * with code 2 and returns a fixed value for getHaField, and FILES names the model's folder after
 * the model and asks for the download to be unpacked.
 */
package com.huawei.hms.mlsdk.translate.local;

import com.huawei.hms.mlsdk.common.MLException;
import com.huawei.hms.mlsdk.model.download.MLRemoteModel;
import com.huawei.hms.mlsdk.model.download.impl.ModelResponse;
import com.huawei.hms.mlsdk.model.download.strategy.ModelDownloadStrategy;
import com.huawei.hms.mlsdk.model.download.strategy.ModelFileManagerStrategy;
import com.huawei.hms.mlsdk.tts.download.strategy.ConfigManager;

import java.util.Map;

/**
 * The on-device translation model of one language, "translate-en_LANG": a zip unpacked into its
 * own folder, checked and updated as the SDK's voice models are (ConfigManager).
 */
public class MLLocalTranslatorModel extends MLRemoteModel {
  private static final ModelDownloadStrategy DOWNLOAD = new ModelDownloadStrategy() {
    @Override
    public void handleRequestFail(ModelResponse response) throws MLException {
      // The thrown message carries the response's own message after a fixed prefix.
      throw new MLException("Failed to query the translation model: " + response.getRetMsg(), 2);
    }

    @Override
    public String getHaField(ModelResponse response) {
      return "MLKitTranslate-ModelDownload";
    }
  };

  private static final ModelFileManagerStrategy FILES = new ModelFileManagerStrategy() {
    @Override
    public String getModelFolderPath(MLRemoteModel model) {
      return model.getModelName();
    }

    @Override
    public String getModelFilePath(MLRemoteModel model, String fileName) {
      // Both file-path methods return an empty string, whatever file name or model info they get.
      return "";
    }

    @Override
    public String getModelFilePath(MLRemoteModel model, Map<String, String> modelInfo) {
      return "";
    }

    @Override
    public boolean isNeedUnCompress() {
      return true;
    }
  };

  private MLLocalTranslatorModel(String modelName) {
    super(modelName, new ConfigManager(), DOWNLOAD, FILES);
  }

  public static class Factory {
    private final String languageCode;

    public Factory(String languageCode) {
      this.languageCode = languageCode;
    }

    public MLLocalTranslatorModel create() {
      // For example, languageCode "fr" gives "translate-en_fr"; ModelManager reverses this by
      // taking the text after the first underscore.
      return new MLLocalTranslatorModel("translate-en_" + languageCode);
    }
  }
}
