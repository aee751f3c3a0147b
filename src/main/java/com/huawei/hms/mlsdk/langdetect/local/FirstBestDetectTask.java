/*
 * Callable that runs the detector's detectFirstBest on the captured text, so MLLocalLangDetector
 * can submit it as a background task. Exceptions propagate to that task.
 */
package com.huawei.hms.mlsdk.langdetect.local;

import java.util.concurrent.Callable;

class FirstBestDetectTask implements Callable<String> {
    final MLLocalLangDetector detector;
    final String text;

    FirstBestDetectTask(MLLocalLangDetector detector, String text) {
        this.detector = detector;
        this.text = text;
    }

    @Override
    public String call() throws Exception {
        return detector.detectFirstBest(text);
    }
}
