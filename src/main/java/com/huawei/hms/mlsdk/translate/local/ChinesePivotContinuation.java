package com.huawei.hms.mlsdk.translate.local;

import com.huawei.hmf.tasks.Task;

/**
 * Between two Chinese variants: from standard Chinese on to the target.
 */
class ChinesePivotContinuation extends SecondLegContinuation {
  ChinesePivotContinuation(MLLocalTranslator translator, String target) {
    super(translator, target);
  }

  @Override
  Task<String> next(String text) {
    return translator.translatePairAsync(text, "zh", target);
  }
}
