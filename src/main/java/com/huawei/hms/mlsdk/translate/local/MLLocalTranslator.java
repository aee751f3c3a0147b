/*
 * Translates text on the device, choosing for each language pair between a downloaded model file
 * and a built-in assets model. Pairs in the Chinese language set are routed through "zh", and
 * other pairs that include neither language as English are routed through "en", using synchronous
 * (translate, translatePair) and Task-based (asyncTranslate, translatePairAsync) paths.
 * pendingCount is raised before each translation leg and lowered when a leg finishes, and stop()
 * removes the cached instance and releases the engine only when the count is not above zero.
 * preparedModel ensures the source-language model and then the target-language model are available
 * before translating.
 */
package com.huawei.hms.mlsdk.translate.local;

import android.text.TextUtils;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.ml.language.common.translate.TranslateOptionsParcel;
import com.huawei.hms.ml.language.common.utils.ExceptionUtils;
import com.huawei.hms.ml.language.common.utils.LanguageCodeUtil;
import com.huawei.hms.mlsdk.common.AppSettingHolder;
import com.huawei.hms.mlsdk.common.MLApplication;
import com.huawei.hms.mlsdk.common.MLException;
import com.huawei.hms.mlsdk.model.download.MLLocalModelManager;
import com.huawei.hms.mlsdk.model.download.MLModelDownloadListener;
import com.huawei.hms.mlsdk.model.download.MLModelDownloadStrategy;
import com.huawei.hms.mlsdk.model.download.MLRemoteModel;
import com.huawei.hms.mlsdk.translate.internal.OfflineTranslator;
import com.huawei.hms.mlsdk.translate.internal.TranslateEngineManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class MLLocalTranslator {

    private static final String TAG = "MLLocalTranslator";

    private final MLLocalTranslateSetting setting;

    /**
     * Cache behind getInstance, keyed by the application's unique key and the setting; stop()
     * removes the entry.
     */
    private static final Map<AppSettingHolder<MLLocalTranslateSetting>, MLLocalTranslator> INSTANCES = new HashMap();

    MLApplication application;

    MLLocalModelManager modelManager;

    /**
     * Strategy built from the factory defaults, used by the no-argument preparedModel.
     */
    private final MLModelDownloadStrategy defaultStrategy = new MLModelDownloadStrategy.Factory().create();

    // Counts translations in progress; stop() does nothing while it is above zero
    volatile AtomicInteger pendingCount = new AtomicInteger(0);

    private MLLocalTranslator(MLApplication mLApplication, MLLocalTranslateSetting mLLocalTranslateSetting) {
        this.setting = mLLocalTranslateSetting;
        this.application = mLApplication;
        this.modelManager = MLLocalModelManager.getInstance(mLApplication);
        SmartLog.d(TAG, "MLLocalTranslator init ok, appName=" + this.application.getAppName());
    }

    /**
     * Finds the most recent file for the chosen model asynchronously, then hands the text,
     * languages and model to ModelFileContinuation.
     */
    final Task<String> translateByModelAsync(String text, String source, String target) {
        // The model is picked by the target language, or by the source language when translating into English
        String modelLang = target.equalsIgnoreCase("en") ? source : target;
        MLLocalTranslatorModel model = new MLLocalTranslatorModel.Factory(modelLang).create();
        return this.modelManager.getRecentModelFile(model).continueWithTask(new ModelFileContinuation(this, text, source, target, model));
    }

    // Chinese variants go through "zh"; pairs with "zh" use the built-in assets model
    final synchronized Task<String> translatePairAsync(String text, String source, String target) {
        // Raised once on entry; a two-leg route raises it a second time below.
        this.pendingCount.incrementAndGet();
        boolean sourceIsChinese = LanguageCodeUtil.getZHSet().contains(source);
        boolean targetIsChinese = LanguageCodeUtil.getZHSet().contains(target);
        boolean hasZh = "zh".equalsIgnoreCase(source) || "zh".equalsIgnoreCase(target);
        // Neither language in the Chinese set uses a downloaded model; one of them in the set
        // together with a literal "zh" uses the assets model; any other combination takes the
        // two-leg path.
        if (!sourceIsChinese && !targetIsChinese || hasZh) {
            if (!sourceIsChinese && !targetIsChinese || !hasZh) {
                return translateByModelAsync(text, source, target);
            }
            return translateByAssetsAsync(text, source, target);
        }
        // Two legs follow, and each counts down once
        this.pendingCount.incrementAndGet();
        if (sourceIsChinese) {
            // A Chinese source first goes to "zh" on the assets model, then
            // ChineseSourceContinuation carries the result on to the target.
            return translateByAssetsAsync(text, source, "zh").continueWithTask(new ChineseSourceContinuation(this, target));
        }
        if (targetIsChinese) {
            // A Chinese target is reached by going to "zh" through a downloaded model, then
            // ChineseTargetContinuation finishes the pair.
            return translateByModelAsync(text, source, "zh").continueWithTask(new ChineseTargetContinuation(this, target));
        }
        return translateByModelAsync(text, source, target);
    }

    /**
     * Counts one pending translation per translateByModel or translateByAssets run; each run
     * decrements once, on success or failure.
     */
    private synchronized String translatePair(String text, String source, String target) throws MLException {
        this.pendingCount.incrementAndGet();
        boolean sourceIsChinese = LanguageCodeUtil.getZHSet().contains(source);
        boolean targetIsChinese = LanguageCodeUtil.getZHSet().contains(target);
        boolean hasZh = "zh".equalsIgnoreCase(source) || "zh".equalsIgnoreCase(target);
        // Uses the same routing rule as translatePairAsync, but runs each leg synchronously on the
        // calling thread.
        if (!sourceIsChinese && !targetIsChinese || hasZh) {
            if (!sourceIsChinese && !targetIsChinese || !hasZh) {
                return translateByModel(text, source, target);
            }
            return translateByAssets(text, source, target);
        }
        // Two legs follow, and each counts down once
        this.pendingCount.incrementAndGet();
        if (sourceIsChinese) {
            // The assets leg to "zh" runs first, and its output becomes the input of the model leg
            // from "zh" to the target.
            return translateByModel(translateByAssets(text, source, "zh"), "zh", target);
        }
        if (targetIsChinese) {
            return translateByAssets(translateByModel(text, source, "zh"), "zh", target);
        }
        return text;
    }

    /**
     * Same-language pairs skip translation, both-Chinese pairs pivot through "zh", and pairs with
     * neither language as English pivot through "en"; for example fr to de becomes fr to en, then
     * en to de in EnglishPivotContinuation.
     */
    public Task<String> asyncTranslate(String text) {
        String sourceLangCode = this.setting.getSourceLangCode();
        String targetLangCode = this.setting.getTargetLangCode();
        SmartLog.i(TAG, "translate sourceLanguage: " + sourceLangCode + " targetLanguage: " + targetLangCode);
        if (sourceLangCode.equalsIgnoreCase(targetLangCode)) {
            return Tasks.callInBackground(new SameLanguageCallable(this, text));
        }
        boolean sourceIsChinese = LanguageCodeUtil.getZHSet().contains(sourceLangCode);
        boolean targetIsChinese = LanguageCodeUtil.getZHSet().contains(targetLangCode);
        boolean hasZh = "zh".equalsIgnoreCase(sourceLangCode) || "zh".equalsIgnoreCase(targetLangCode);
        // Both codes are in the Chinese set, so the text is first brought to "zh" and
        // ChinesePivotContinuation takes it on to the target.
        if (sourceIsChinese && targetIsChinese) {
            synchronized (this) {
                return translatePairAsync(text, sourceLangCode, "zh").continueWithTask(new ChinesePivotContinuation(this, targetLangCode));
            }
        }
        if (!sourceIsChinese && !targetIsChinese || !hasZh) {
            // Pairs without English go through English
            if (!"en".equalsIgnoreCase(sourceLangCode) && !"en".equalsIgnoreCase(targetLangCode)) {
                synchronized (this) {
                    return translatePairAsync(text, sourceLangCode, "en").continueWithTask(new EnglishPivotContinuation(this, targetLangCode));
                }
            }
            return translatePairAsync(text, sourceLangCode, targetLangCode);
        }
        return translatePairAsync(text, sourceLangCode, targetLangCode);
    }

    /**
     * Delegates to the shared TranslateEngineManager with this application's context.
     */
    public int getModelLevel(String language) {
        return TranslateEngineManager.getInstance().getModelLevel(this.application.getAppContext(), language);
    }

    public Task<Void> preparedModel() {
        return preparedModel(this.defaultStrategy);
    }

    /**
     * With a translation still counted as pending, this call does nothing; otherwise the next
     * getInstance for the same key builds a new translator.
     */
    public void stop() {
        if (this.pendingCount.get() <= 0) {
            synchronized (MLLocalTranslator.class) {
                INSTANCES.remove(AppSettingHolder.create(this.application.getUniqueKey(), this.setting));
            }
            TranslateEngineManager.getInstance().release(this.application.getAppContext());
        }
    }

    /**
     * Any exception is converted through ExceptionUtils, so callers see only MLException.
     */
    public String syncTranslate(String text) throws MLException {
        try {
            return translate(text);
        } catch (Exception e) {
            throw ExceptionUtils.getMlException(e);
        }
    }

    public Task<Void> preparedModel(MLModelDownloadStrategy mLModelDownloadStrategy) {
        return preparedModel(mLModelDownloadStrategy, null);
    }

    /**
     * Each early failure lowers pendingCount before throwing, and the translation attempt lowers
     * it in finally, so each call lowers it once.
     */
    private String translateByModel(String text, String source, String target) throws MLException {
        // For example, fr to en uses the "fr" model and en to de uses the "de" model.
        String modelLang = target.equalsIgnoreCase("en") ? source : target;
        MLLocalTranslatorModel model = new MLLocalTranslatorModel.Factory(modelLang).create();
        File syncRecentModelFile = this.modelManager.getSyncRecentModelFile(model);
        // Checks run in the order model file, empty text, then length over 5000, all reported with
        // code 5.
        if (syncRecentModelFile == null) {
            this.pendingCount.decrementAndGet();
            throw new MLException("Translate modelFile is null", 5);
        } else if (TextUtils.isEmpty(text)) {
            this.pendingCount.decrementAndGet();
            throw new MLException("Translate text is empty", 5);
        } else if (text.length() > 5000) {
            this.pendingCount.decrementAndGet();
            throw new MLException("Translate source text is too long", 5);
        } else {
            try {
                String canonicalPath = syncRecentModelFile.getCanonicalPath();
                return new OfflineTranslator(this.application, source, target, canonicalPath, model.getModelName(), text).translate();
            } catch (Exception e) {
                SmartLog.e(TAG, "syncTranslateByModel get model path failed");
                throw new MLException("get model path failed", 2);
            } finally {
                this.pendingCount.decrementAndGet();
            }
        }
    }

    /**
     * Runs the assets-model translation on a background task through AssetsTranslateCallable.
     */
    final Task<String> translateByAssetsAsync(String text, String source, String target) {
        return Tasks.callInBackground(new AssetsTranslateCallable(this, source, target, text));
    }

    /**
     * Prepares the source-language model first; PrepareTargetModelContinuation then prepares the
     * target-language model with the same strategy and listener.
     */
    public Task<Void> preparedModel(MLModelDownloadStrategy mLModelDownloadStrategy, MLModelDownloadListener mLModelDownloadListener) {
        MLLocalTranslatorModel sourceModel = new MLLocalTranslatorModel.Factory(this.setting.getSourceLangCode()).create();
        MLLocalTranslatorModel targetModel = new MLLocalTranslatorModel.Factory(this.setting.getTargetLangCode()).create();
        return prepareSingleModel(sourceModel, mLModelDownloadStrategy, mLModelDownloadListener).continueWithTask(new PrepareTargetModelContinuation(this, targetModel, mLModelDownloadStrategy, mLModelDownloadListener));
    }

    /**
     * Returns the cached instance for an equal application key and setting, creating it on first
     * use.
     */
    public static synchronized MLLocalTranslator getInstance(MLApplication mLApplication, MLLocalTranslateSetting mLLocalTranslateSetting) {
        MLLocalTranslator mLLocalTranslator;
        synchronized (MLLocalTranslator.class) {
            AppSettingHolder key = AppSettingHolder.create(mLApplication.getUniqueKey(), mLLocalTranslateSetting);
            mLLocalTranslator = INSTANCES.get(key);
            if (mLLocalTranslator == null) {
                mLLocalTranslator = new MLLocalTranslator(mLApplication, mLLocalTranslateSetting);
                INSTANCES.put(key, mLLocalTranslator);
            }
        }
        // The engine is initialized and given this setting's options on every call, including
        // calls that return a cached instance.
        TranslateEngineManager.getInstance().initialize(mLApplication.getAppContext());
        TranslateOptionsParcel translateOptionsParcel = new TranslateOptionsParcel(mLLocalTranslateSetting.getSourceLangCode(), mLLocalTranslateSetting.getTargetLangCode(), mLApplication.toBundle());
        TranslateEngineManager.getInstance().setOptions(mLApplication.getAppContext(), translateOptionsParcel);
        return mLLocalTranslator;
    }

    /**
     * Synchronous counterpart of asyncTranslate; a same-language pair returns the input unchanged
     * without touching pendingCount.
     */
    private String translate(String text) throws MLException {
        String sourceLangCode = this.setting.getSourceLangCode();
        String targetLangCode = this.setting.getTargetLangCode();
        SmartLog.i(TAG, "translate sourceLanguage: " + sourceLangCode + " targetLanguage: " + targetLangCode);
        if (sourceLangCode.equalsIgnoreCase(targetLangCode)) {
            SmartLog.d(TAG, "translate sourceLanguage equals targetLanguage");
            return text;
        }
        boolean sourceIsChinese = LanguageCodeUtil.getZHSet().contains(sourceLangCode);
        boolean targetIsChinese = LanguageCodeUtil.getZHSet().contains(targetLangCode);
        boolean hasZh = "zh".equalsIgnoreCase(sourceLangCode) || "zh".equalsIgnoreCase(targetLangCode);
        // For two codes in the Chinese set, the first translatePair brings the text to "zh" and
        // the second takes that result on to the target, under one lock.
        if (sourceIsChinese && targetIsChinese) {
            synchronized (this) {
                String pivot = translatePair(text, sourceLangCode, "zh");
                SmartLog.i(TAG, "translate to targetLanguage: " + targetLangCode);
                return translatePair(pivot, "zh", targetLangCode);
            }
        }
        if (!sourceIsChinese && !targetIsChinese || !hasZh) {
            // Pairs without English go through English
            if (!"en".equalsIgnoreCase(sourceLangCode) && !"en".equalsIgnoreCase(targetLangCode)) {
                synchronized (this) {
                    String pivot = translatePair(text, sourceLangCode, "en");
                    SmartLog.i(TAG, "translate to targetLanguage: " + targetLangCode);
                    return translatePair(pivot, "en", targetLangCode);
                }
            }
            return translatePair(text, sourceLangCode, targetLangCode);
        }
        return translatePair(text, sourceLangCode, targetLangCode);
    }

    /**
     * The "translate-en_en" model is not downloaded; any other model is first checked for
     * existence, and ModelDownloadContinuation decides whether to download it.
     */
    Task<Void> prepareSingleModel(MLRemoteModel mLRemoteModel, MLModelDownloadStrategy mLModelDownloadStrategy, MLModelDownloadListener mLModelDownloadListener) {
        if (mLRemoteModel.getModelName().equals("translate-en_en")) {
            return Tasks.callInBackground(new NoDownloadCallable(this, mLRemoteModel));
        }
        return this.modelManager.isModelExist(mLRemoteModel).continueWithTask(new ModelDownloadContinuation(this, mLRemoteModel, mLModelDownloadStrategy, mLModelDownloadListener));
    }

    /**
     * Unlike translateByModel, no model file is looked up and no empty or length check is made;
     * pendingCount is lowered in finally whether translation succeeds or fails.
     */
    private String translateByAssets(String text, String source, String target) throws MLException {
        try {
            return new OfflineTranslator(this.application, source, target, "", "", text).translate();
        } catch (RuntimeException e) {
            SmartLog.e(TAG, "syncTranslateByAssetsModel translate failed (RuntimeException)");
            throw new MLException("translate failed :" + e.getMessage(), 2);
        } catch (Exception e) {
            SmartLog.e(TAG, "syncTranslateByAssetsModel translate failed");
            throw new MLException("translate failed :" + e.getMessage(), 2);
        } finally {
            this.pendingCount.decrementAndGet();
        }
    }
}
