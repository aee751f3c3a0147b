/*
 * Callable that runs the detector's probability detection on the stored text and returns the
 * filtered language list, so probabilityDetect can run it through Tasks.callInBackground.
 */
package com.huawei.hms.mlsdk.langdetect.cloud;

import com.huawei.hms.mlsdk.langdetect.MLDetectedLang;

import java.util.List;
import java.util.concurrent.Callable;

class ProbabilityDetectTask   implements Callable<List<MLDetectedLang>> {
    final MLRemoteLangDetector detector;

    final String text;

    ProbabilityDetectTask(MLRemoteLangDetector detector,String text) {
        this.detector = detector;
        this.text = text;
    }

  @Override
  public List<MLDetectedLang>  call() throws Exception {
        return detector.detectProbabilities(text);
  }
}
