package com.huawei.hms.mlsdk.langdetect.local;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.ml.language.common.langdetect.LangDetectFrameParcel;
import com.huawei.hms.ml.language.common.langdetect.LangDetectOptionsParcel;
import com.huawei.hms.ml.language.common.langdetect.LangDetectParcel;
import com.huawei.hms.ml.language.common.utils.ExceptionUtils;
import com.huawei.hms.mlsdk.common.AppSettingHolder;
import com.huawei.hms.mlsdk.common.MLApplication;
import com.huawei.hms.mlsdk.common.MLException;
import com.huawei.hms.mlsdk.langdetect.MLDetectedLang;
import com.huawei.hms.mlsdk.langdetect.emoji.RemoteLangDetectManager;
import com.huawei.hms.mlsdk.langdetect.emoji.TextNormalizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides local language detectors.
 *
 */
public class MLLocalLangDetector {
    /**
     * The cache key is the app's unique key plus the setting. Setting equality compares only the
     * threshold, so equal thresholds for one app share a detector. The map is only touched inside
     * the synchronized getInstance.
     */
    private static final Map<AppSettingHolder<MLLocalLangDetectorSetting>, MLLocalLangDetector> detectorCache = new HashMap<>();

    /**
     * Default string returned by the language detector when model detection fails,
     * or the detected language probability is less than the default threshold.
     */
    public static final String UNDETECTION_LANGUAGE_TRUSTED_THRESHOLD = "unknown";

    /**
     * The default minimum clearance probability threshold of the optimal language
     * when the first language is detected.
     */
    public static final float FIRST_BEST_DETECTION_LANGUAGE_TRUSTED_THRESHOLD = 0.5f;

    /**
     * The minimum clearance probability threshold of language detection probability.
     */
    public static final float PROBABILITY_DETECTION_LANGUAGE_TRUSTED_THRESHOLD = 0.01f;

    private MLApplication app;
    private MLLocalLangDetectorSetting setting;
    /**
     * Volatile so that stop() on another thread sees the flag set by a detection call. While it is
     * true, stop() skips the release.
     */
    private volatile boolean detecting = false;

    private MLLocalLangDetector(MLApplication app, MLLocalLangDetectorSetting setting) {
        this.setting = setting;
        this.app = app;
        SmartLog.d("MLLocalLangDetector", "MLLocalLangDetector init ok, appName=" + this.app.getAppName());
    }

    /**
     * Recognizes the first of the most likely languages of the input text.
     * The SDK automatically detects the languages of the input text and returns the first of
     * the languages with the highest probability.
     * If there are multiple candidates with almost the same probability, the system returns
     * the first of the languages with the highest probability.
     *
     * @param sourceText Text whose languages are to be detected.
     *                   The value contains a maximum of 5000 characters.
     * @return <code>String</code>
     */
    public Task<String> firstBestDetect(final String sourceText) {
        // Set before scheduling, so a stop() that arrives before the background task starts does
        // not release the connection.
        this.detecting = true;
        return Tasks.callInBackground(new FirstBestDetectTask(this, sourceText));
    }

    /**
     * Detects languages of input text and calculates the language probabilities.
     *
     * @param sourceText Text whose languages and language probabilities are to be detected.
     *                   The value contains a maximum of 5000 characters.
     * @return <code>List&lt;MLDetectedLang></code>
     */
    public Task<List<MLDetectedLang>> probabilityDetect(String sourceText) {
        this.detecting = true;
        return Tasks.callInBackground(new ProbabilityDetectTask(this, sourceText));
    }

    /**
     * Release all connections held by the local language detector.
     */
    public void stop() {
        // The release is skipped, not deferred. stop() has to be called again once detection has
        // finished.
        if(detecting) {
            return;
        }

        RemoteLangDetectManager.getInstance().release(app.getAppContext());
    }

    /**
     * Recognizes the first of the most likely languages of the input text synchronously.
     *
     * @param sourceText Text whose languages are to be detected.
     *                   The value contains a maximum of 5000 characters.
     * @return <code>String</code>
     */
    public String syncFirstBestDetect(final String sourceText) throws MLException {
        // Any exception, including the code-5 MLException from validation, goes through
        // ExceptionUtils.getMlException.
        try {
            return detectFirstBest(sourceText);
        } catch (Exception e) {
            throw ExceptionUtils.getMlException(e);
        }
    }

    /**
     * Detects languages of input text and calculates the language probabilities synchronously.
     *
     * @param sourceText Text whose languages and language probabilities are to be detected.
     *                   The value contains a maximum of 5000 characters.
     * @return <code>List&lt;MLDetectedLang></code>
     */
    public List<MLDetectedLang> syncProbabilityDetect(String sourceText) throws MLException {
        try {
            return detectProbabilities(sourceText);
        } catch (Exception e) {
            throw ExceptionUtils.getMlException(e);
        }
    }

    /**
     * Returns the cached {@link MLLocalLangDetector} for the application and setting,
     * creating it if needed, and initializes the remote detector.
     *
     * @param app     MLApplication
     * @param setting {@link MLLocalLangDetectorSetting} for creating the local language detector.
     */
    public static synchronized MLLocalLangDetector getInstance(MLApplication app, MLLocalLangDetectorSetting setting) {
        // A new detector is created only for an unseen app-and-threshold pair.
        AppSettingHolder<MLLocalLangDetectorSetting> key = AppSettingHolder.create(app.getUniqueKey(), setting);
        MLLocalLangDetector instance = detectorCache.get(key);
        if (instance == null) {
            instance = new MLLocalLangDetector(app, setting);
            detectorCache.put(key, instance);
        }

        // Runs on every call, even when a cached instance is returned. If delegate init fails
        // here, detect tries it again on the first detection.
        RemoteLangDetectManager.getInstance().initialize(app.getAppContext());
        LangDetectOptionsParcel optionsParcel = new LangDetectOptionsParcel(setting.getTrustedThreshold(), app.toBundle());
        RemoteLangDetectManager.getInstance().initDelegate(app.getAppContext(), optionsParcel);
        return instance;
    }

    /**
     * Called by ProbabilityDetectTask on a background thread and by syncProbabilityDetect on the
     * caller's thread. The checks run in this order: empty, length, threshold, and each fails with
     * code 5. A null text throws NullPointerException at isEmpty.
     */
    final List<MLDetectedLang> detectProbabilities(String sourceText) throws MLException {
        detecting = true;
        try {
            if (sourceText.isEmpty()) {
                throw new MLException("probabilityDetect text is empty", 5);
            }

            // Length counts UTF-16 units of the raw text before normalization. A 5001-unit text
            // fails even if normalization would shorten it.
            int maxChars = 5000;
            if (sourceText.length() > maxChars) {
                throw new MLException("probabilityDetect source text is to long", 5);
            }

            float threshold = setting.getTrustedThreshold();
            // Accepted range is 0 to 1 inclusive. It is checked on every call because the factory
            // stores any float.
            if (threshold < 0 || threshold > 1) {
                throw new MLException("probabilityDetect threshold is illegal", 5);
            }

            sourceText = TextNormalizer.normalize(sourceText);
            // If normalization leaves nothing, the result is a fixed "en" at probability 1.0 and
            // the remote module is not called.
            if (sourceText.isEmpty()) {
                MLDetectedLang lang = new MLDetectedLang(1.0f, "en");
                List<MLDetectedLang> langs = new ArrayList<>();
                langs.add(lang);
                return langs;
            }

            LangDetectFrameParcel frameData = new LangDetectFrameParcel(sourceText, 50);
            LangDetectOptionsParcel optionsParcel = new LangDetectOptionsParcel(threshold, app.toBundle());
            List<LangDetectParcel> res = RemoteLangDetectManager.getInstance().detect(app.getAppContext(), app.toBundle(), frameData, optionsParcel);
            // Null covers an unavailable module, a failed init and a failed remote call. All of
            // these yield an empty list, not an error.
            if (res == null || res.isEmpty()) {
                return Collections.emptyList();
            }

            return toDetectedLangs(res);
        } finally {
            // Cleared on every exit, including exceptions, so a later stop() can release.
            detecting = false;
        }
    }

    /**
     * Validates like detectProbabilities. Empty after normalization gives "en", no result gives
     * "unknown", otherwise the first parcel's code.
     */
    String detectFirstBest(String sourceText) throws MLException {
        detecting = true;
        try {

            if (sourceText.isEmpty()) {
                throw new MLException("firstBestDetect text is empty", 5);
            }

            int maxChars = 5000;
            if (sourceText.length() > maxChars) {
                throw new MLException("firstBestDetect source text is to long", 5);
            }

            float threshold = setting.getTrustedThreshold();
            if (threshold < 0 || threshold > 1) {
                throw new MLException("firstBestDetect threshold is illegal", 5);
            }

            sourceText = TextNormalizer.normalize(sourceText);
            if (sourceText.isEmpty()) {
                return "en";
            }

            LangDetectFrameParcel frameData = new LangDetectFrameParcel(sourceText, 1);
            LangDetectOptionsParcel optionsParcel = new LangDetectOptionsParcel(threshold, app.toBundle());
            List<LangDetectParcel> res = RemoteLangDetectManager.getInstance().detect(app.getAppContext(), app.toBundle(), frameData, optionsParcel);
            if (res == null || res.isEmpty()) {
                return UNDETECTION_LANGUAGE_TRUSTED_THRESHOLD;
            }

            // The parcel's probability is not compared with the threshold here.
            return res.get(0).languageCode;
        } finally {
            detecting = false;
        }
    }

    /**
     * Keeps the parcel order; an empty input gives an empty list.
     */
    private List<MLDetectedLang> toDetectedLangs(List<LangDetectParcel> values) {
        List<MLDetectedLang> res = new ArrayList<>();
        for (LangDetectParcel parcel : values) {
            MLDetectedLang lang = new MLDetectedLang(parcel.prob, parcel.languageCode);
            res.add(lang);
        }

        return res;
    }
}
