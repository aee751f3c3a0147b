package com.huawei.hms.mlsdk.translate.local;

import com.huawei.hms.mlsdk.model.download.MLRemoteModel;

import java.util.concurrent.Callable;

/**
 * A model that needs no download (English to English) is ready at once.
 */
class NoDownloadCallable implements Callable<Void> {
  NoDownloadCallable(MLLocalTranslator translator, MLRemoteModel model) {
  }

  @Override
  public Void call() {
    return null;
  }
}
