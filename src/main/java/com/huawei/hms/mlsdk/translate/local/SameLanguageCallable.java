package com.huawei.hms.mlsdk.translate.local;

import java.util.concurrent.Callable;

/**
 * A text whose source and target are the same language stays as it is.
 */
class SameLanguageCallable implements Callable<String> {
  private final String text;

  SameLanguageCallable(MLLocalTranslator translator, String text) {
    this.text = text;
  }

  @Override
  public String call() {
    return text;
  }
}
