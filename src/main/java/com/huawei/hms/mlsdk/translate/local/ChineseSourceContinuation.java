package com.huawei.hms.mlsdk.translate.local;

import com.huawei.hmf.tasks.Task;

/**
 * The Chinese source, turned into standard Chinese from the assets, goes on to the target by the downloaded model.
 */
class ChineseSourceContinuation extends SecondLegContinuation {
  ChineseSourceContinuation(MLLocalTranslator translator, String target) {
    super(translator, target);
  }

  @Override
  Task<String> next(String text) {
    return translator.translateByModelAsync(text, "zh", target);
  }
}
