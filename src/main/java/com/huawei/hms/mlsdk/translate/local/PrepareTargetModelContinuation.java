/*
 * Chains the target model's preparation after the source model's, so the two models are prepared
 * one after the other rather than together.
 */
package com.huawei.hms.mlsdk.translate.local;

import com.huawei.hmf.tasks.Continuation;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.model.download.MLModelDownloadListener;
import com.huawei.hms.mlsdk.model.download.MLModelDownloadStrategy;

/**
 * Once the source language's model is ready, prepares the target language's.
 */
class PrepareTargetModelContinuation implements Continuation<Void, Task<Void>> {
  private final MLLocalTranslator translator;
  private final MLLocalTranslatorModel model;
  private final MLModelDownloadStrategy strategy;
  private final MLModelDownloadListener listener;

  PrepareTargetModelContinuation(MLLocalTranslator translator, MLLocalTranslatorModel model,
      MLModelDownloadStrategy strategy, MLModelDownloadListener listener) {
    this.translator = translator;
    this.model = model;
    this.strategy = strategy;
    this.listener = listener;
  }

  @Override
  public Task<Void> then(Task<Void> task) throws Exception {
    // A failed source step rethrows its exception, so the chain fails and the target model is
    // never prepared.
    if (!task.isSuccessful()) {
      throw task.getException();
    }
    // The held model, strategy and listener go unchanged to prepareSingleModel, whose task becomes
    // this step's result.
    return translator.prepareSingleModel(model, strategy, listener);
  }
}
