/*
 * Takes the task that located the model file and, on success, runs the translation on a background
 * thread with that file's canonical path and the model's name.
 */
package com.huawei.hms.mlsdk.translate.local;

import com.huawei.hmf.tasks.Continuation;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.mlsdk.translate.internal.OfflineTranslator;

import java.io.File;

/**
 * Translates with the model file that the model manager found.
 */
class ModelFileContinuation implements Continuation<File, Task<String>> {
  private final MLLocalTranslator translator;
  private final String text;
  private final String source;
  private final String target;
  private final MLLocalTranslatorModel model;

  ModelFileContinuation(MLLocalTranslator translator, String text, String source, String target, MLLocalTranslatorModel model) {
    this.translator = translator;
    this.text = text;
    this.source = source;
    this.target = target;
    this.model = model;
  }

  @Override
  public Task<String> then(Task<File> task) throws Exception {
    // On failure the pending count is lowered here, because the background block that would lower
    // it never runs, and the exception is rethrown to fail the chain.
    if (!task.isSuccessful()) {
      translator.pendingCount.decrementAndGet();
      throw task.getException();
    }
    // Resolved before the background task starts, on the thread that runs this continuation.
    String path = task.getResult().getCanonicalPath();
    return Tasks.callInBackground(() -> {
      try {
        return new OfflineTranslator(translator.application, source, target, path, model.getModelName(), text).translate();
      } finally {
        // Runs whether translate returns or throws, so every started translation lowers
        // pendingCount once.
        translator.pendingCount.decrementAndGet();
      }
    });
  }
}
