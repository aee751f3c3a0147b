package com.huawei.hms.mlsdk.translate.local;

import com.huawei.hmf.tasks.Task;

/**
 * The text, turned into standard Chinese by the downloaded model, goes on to the Chinese variant of the target from the assets.
 */
class ChineseTargetContinuation extends SecondLegContinuation {
  ChineseTargetContinuation(MLLocalTranslator translator, String target) {
    super(translator, target);
  }

  @Override
  Task<String> next(String text) {
    return translator.translateByAssetsAsync(text, "zh", target);
  }
}
