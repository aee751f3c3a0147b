/*
 * Runs one translation with the built-in model when submitted to an executor, and lowers the
 * translator's count of pending work when it ends.
 */
package com.huawei.hms.mlsdk.translate.local;

import com.huawei.hms.mlsdk.translate.internal.OfflineTranslator;

import java.util.concurrent.Callable;

/**
 * Translates with the engine's built-in model (the Chinese pairs).
 */
class AssetsTranslateCallable implements Callable<String> {
  private final MLLocalTranslator translator;
  private final String source;
  private final String target;
  private final String text;

  AssetsTranslateCallable(MLLocalTranslator translator, String source, String target, String text) {
    this.translator = translator;
    this.source = source;
    this.target = target;
    this.text = text;
  }

  @Override
  public String call() throws Exception {
    try {
      // Empty path and model name are passed where ModelFileContinuation passes a downloaded
      // file's path and the model's name.
      return new OfflineTranslator(translator.application, source, target, "", "", text).translate();
    } finally {
      // Runs whether translate returns or throws, so a failed translation still lowers
      // pendingCount.
      translator.pendingCount.decrementAndGet();
    }
  }
}
