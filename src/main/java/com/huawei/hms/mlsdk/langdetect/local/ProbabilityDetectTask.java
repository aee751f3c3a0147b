/*
 * Callable that runs the detector's probability detection on the captured text, so
 * MLLocalLangDetector can submit it as a background task.
 */
package com.huawei.hms.mlsdk.langdetect.local;

import com.huawei.hms.mlsdk.langdetect.MLDetectedLang;

import java.util.List;
import java.util.concurrent.Callable;

class ProbabilityDetectTask implements Callable<List<MLDetectedLang>> {
    final MLLocalLangDetector detector;
    final String text;

    ProbabilityDetectTask(MLLocalLangDetector detector, String text) {
        this.detector = detector;
        this.text = text;
    }

    /**
     * Any MLException from validation or detection propagates unchanged, so the task fails with
     * it.
     */
    @Override
    public List<MLDetectedLang> call() throws Exception {
        return detector.detectProbabilities(text);
    }
}
