/*
 * Follows a task that reports whether the model is already present and chooses between skipping
 * and downloading it.
 */
package com.huawei.hms.mlsdk.translate.local;

import com.huawei.hmf.tasks.Continuation;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.mlsdk.model.download.MLModelDownloadListener;
import com.huawei.hms.mlsdk.model.download.MLModelDownloadStrategy;
import com.huawei.hms.mlsdk.model.download.MLRemoteModel;

/**
 * Downloads the model unless the model manager has it already.
 */
class ModelDownloadContinuation implements Continuation<Boolean, Task<Void>> {
  private final MLLocalTranslator translator;
  private final MLRemoteModel model;
  private final MLModelDownloadStrategy strategy;
  private final MLModelDownloadListener listener;

  ModelDownloadContinuation(MLLocalTranslator translator, MLRemoteModel model, MLModelDownloadStrategy strategy,
      MLModelDownloadListener listener) {
    this.translator = translator;
    this.model = model;
    this.strategy = strategy;
    this.listener = listener;
  }

  @Override
  public Task<Void> then(Task<Boolean> task) throws Exception {
    // Only a successful task whose result is TRUE skips the download; a failed task, a null result
    // or FALSE all lead to downloadModel, so a failed presence check still tries a download.
    if (task.isSuccessful() && Boolean.TRUE.equals(task.getResult())) {
      // Returns a background task with a null result so the caller gets a Task<Void> on both
      // paths.
      return Tasks.callInBackground(() -> null);
    }
    return translator.modelManager.downloadModel(model, strategy, listener);
  }
}
