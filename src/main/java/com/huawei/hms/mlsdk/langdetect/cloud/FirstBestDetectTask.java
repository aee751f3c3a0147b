/*
 * Callable that runs the detector's first-best detection on the stored text, so firstBestDetect
 * can hand it to Tasks.callInBackground.
 */
package com.huawei.hms.mlsdk.langdetect.cloud;

import java.util.concurrent.Callable;

class FirstBestDetectTask implements Callable<String>{
    final MLRemoteLangDetector detector;

    final String text;

    FirstBestDetectTask(MLRemoteLangDetector detector,String text) {
        this.detector = detector;
        this.text = text;
    }

    @Override
   public String call() throws Exception {
        return detector.detectFirstBest(text);
   }
}
