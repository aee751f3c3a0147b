package com.huawei.hms.mlsdk.translate.local;

import com.huawei.hmf.tasks.Continuation;
import com.huawei.hmf.tasks.Task;

/**
 * The base of the continuations that go on from a translation: the failure of the step before
 * ends the chain.
 */
abstract class SecondLegContinuation implements Continuation<String, Task<String>> {
  final MLLocalTranslator translator;
  final String target;

  SecondLegContinuation(MLLocalTranslator translator, String target) {
    this.translator = translator;
    this.target = target;
  }

  @Override
  public Task<String> then(Task<String> task) throws Exception {
    if (!task.isSuccessful()) {
      throw task.getException();
    }
    return next(task.getResult());
  }

  abstract Task<String> next(String text);
}
