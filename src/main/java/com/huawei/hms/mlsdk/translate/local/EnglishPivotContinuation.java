package com.huawei.hms.mlsdk.translate.local;

import com.huawei.hmf.tasks.Task;

/**
 * Between two languages other than English: from English on to the target.
 */
class EnglishPivotContinuation extends SecondLegContinuation {
  EnglishPivotContinuation(MLLocalTranslator translator, String target) {
    super(translator, target);
  }

  @Override
  Task<String> next(String text) {
    return translator.translatePairAsync(text, "en", target);
  }
}
