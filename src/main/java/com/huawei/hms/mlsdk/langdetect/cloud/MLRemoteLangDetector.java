/*
 * Sends text to a cloud language-detection REST endpoint and turns the reply into language codes
 * with probabilities. getInstance hands out one detector per application key and setting. The
 * async methods wrap the package-private detectFirstBest and detectProbabilities in background
 * tasks, and the sync ones call them directly and convert any exception to MLException. Both
 * detection paths record analytics events, build a request with buildRequest and send it through
 * sendDetectRequest, which tries each resolved URL in turn and parses the first HTTP 200 body with
 * parseResponse. The resulting languages are then filtered by a probability threshold, and
 * failures are posted as events before an exception is thrown.
 */
package com.huawei.hms.mlsdk.langdetect.cloud;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.ml.grs.GrsUtils;
import com.huawei.hms.ml.language.common.base.RestErrorResponse;
import com.huawei.hms.ml.language.common.utils.ExceptionUtils;
import com.huawei.hms.mlsdk.common.AppSettingHolder;
import com.huawei.hms.mlsdk.common.MLApplication;
import com.huawei.hms.mlsdk.common.MLException;
import com.huawei.hms.mlsdk.langdetect.MLDetectedLang;
import com.huawei.hms.mlsdk.langdetect.cloud.bo.Language;
import com.huawei.hms.mlsdk.langdetect.cloud.bo.RemoteDetectData;
import com.huawei.hms.mlsdk.langdetect.cloud.bo.RemoteDetectResult;
import com.huawei.hms.mlsdk.langdetect.cloud.bo.RemoteDetectResults;
import com.huawei.hms.mlsdk.langdetect.cloud.bo.RemoteLangDetectReqContent;
import com.huawei.hms.mlsdk.langdetect.cloud.bo.RemoteLangDetectRequest;
import com.huawei.hms.mlsdk.langdetect.emoji.HaEventAdapter;
import com.huawei.hms.mlsdk.langdetect.emoji.HeaderFactory;
import com.huawei.hms.mlsdk.langdetect.emoji.RetrofitManager;
import com.huawei.hms.mlsdk.langdetect.emoji.TranslateRestService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Cloud language detector. Instances are cached per application key and setting, so callers that
 * pass equal settings share one detector.
 */
public class MLRemoteLangDetector {
    /**
     * Keyed by application unique key plus setting, so lookups depend on
     * MLRemoteLangDetectorSetting.equals and hashCode; it is a plain HashMap, touched only inside
     * the synchronized getInstance, and nothing in this class removes entries.
     */
    private static final Map<AppSettingHolder<MLRemoteLangDetectorSetting>, MLRemoteLangDetector> detectorCache =  new HashMap();
    /**
     * Minimum probability for the first-best result, used whenever the setting's threshold is not
     * above zero.
     */
    public static final float FIRST_BEST_DETECTION_LANGUAGE_TRUSTED_THRESHOLD = 0.5f;
    /**
     * Minimum probability for probability detection, used under the same not-above-zero condition.
     */
    public static final float PROBABILITY_DETECTION_LANGUAGE_TRUSTED_THRESHOLD = 0.01f;
    /**
     * Value detectFirstBest returns when the service gives no language or the first one falls
     * below the threshold.
     */
    public static final String UNDETECTION_LANGUAGE_TRUSTED_THRESHOLD = "unknown";
    private MLRemoteLangDetectorSetting setting;
    private TranslateRestService remoteService;
    private MLApplication application;

    /**
     * Only getInstance creates detectors; the application is used here only for the log line.
     */
    private MLRemoteLangDetector(MLApplication app, MLRemoteLangDetectorSetting setting){
        this.setting=setting;
        this.application=app;
        if(application!=null){
            SmartLog.e("MLRemoteLangDetect", "MLRemoteLangDetector init ok"+", appName="+application.getAppName());
        }
    }
    /**
     * Two calls with the same application key and an equal setting return the same object, while a
     * different threshold value creates and caches a new detector; synchronized so concurrent
     * callers cannot create two detectors for one key.
     */
    public static synchronized MLRemoteLangDetector getInstance(MLApplication application, MLRemoteLangDetectorSetting setting){
        AppSettingHolder<MLRemoteLangDetectorSetting> holder = AppSettingHolder.create(application.getUniqueKey(), setting);
        MLRemoteLangDetector detector = detectorCache.get(holder);
        if(detector == null) {
            detector = new MLRemoteLangDetector(application, setting);
            detectorCache.put(holder, detector);
        }
        return detector;
    }
    /**
     * Runs detectFirstBest on a background thread; an exception it throws reaches the caller
     * through the returned Task and is not converted here.
     */
    public Task<String> firstBestDetect(String text) {
        return Tasks.callInBackground(new FirstBestDetectTask(this,text));
    }

    /**
     * Runs detectProbabilities on a background thread, with failures delivered through the
     * returned Task.
     */
    public Task<List<MLDetectedLang>> probabilityDetect(String text) {
        return Tasks.callInBackground(new ProbabilityDetectTask(this,text));
    }
    /**
     * Blocking variant: runs on the caller's thread and rethrows any failure, including the
     * IllegalArgumentExceptions from sendDetectRequest, as the exception built by
     * ExceptionUtils.getMlException.
     */
    public String syncFirstBestDetect(String text) throws MLException {

        try {
            return detectFirstBest(text);

        } catch (Exception e) {

            throw ExceptionUtils.getMlException(e);
        }
    }
    /**
     * Blocking variant of probabilityDetect with the same exception conversion as
     * syncFirstBestDetect.
     */
    public List<MLDetectedLang> syncProbabilityDetect(String text) throws MLException {

        try {
            return detectProbabilities(text);

        } catch (Exception e) {

            throw ExceptionUtils.getMlException(e);
        }
    }
    /**
     * Sends the whole text as one content entry and accepts only the first language returned. The
     * threshold is the setting's value when above zero, otherwise 0.5: with the default setting a
     * first language at 0.42 gives "unknown", while a setting of 0.3 returns its code. Success
     * events are posted only when a code is returned.
     */
    String detectFirstBest(String text) throws MLException {

        String langCode = null;

        // The event is created before any update, and the character count is recorded before the
        // request is sent.
        HaEventAdapter.getInstance().createEvent("TranslateEvent");
        HaEventAdapter.getInstance().updateEvent("TranslateEvent", 1, new Bundle());
        Bundle inParam = new Bundle();
        inParam.putInt("charNum", text.length());
        HaEventAdapter.getInstance().updateEvent("TranslateEvent", 0, inParam);

        // Arrays.asList gives a one-element list, so the service sees exactly one content entry
        // even if the text contains separators.
        List<MLDetectedLang> cloudResponse = sendDetectRequest(buildRequest(Arrays.asList(new String[]{text})));
        if(cloudResponse != null && !cloudResponse.isEmpty()) {
            float langFilterThreshold = FIRST_BEST_DETECTION_LANGUAGE_TRUSTED_THRESHOLD;
            if(setting.getTrustedThreshold() > 0.0f) {
                langFilterThreshold = setting.getTrustedThreshold();
            }

            // Takes the first language in the order parseResponse produced, which follows the
            // server's entry and language order; nothing here sorts by probability.
            MLDetectedLang result = cloudResponse.get(0);
            if(result != null) {

                langCode = result.getLangCode();
                if(result.getProbability() >= langFilterThreshold) {
                    // the output params are added to the input bundle
                    Bundle outParam = inParam;
                    outParam.putString("language", langCode);
                    outParam.putBoolean("result", true);
                    HaEventAdapter.getInstance().updateEvent("TranslateEvent", 0, outParam);
                    HaEventAdapter.getInstance().updateEvent("TranslateEvent", 2, new Bundle());
                    HaEventAdapter.getInstance().updateEvent("TranslateEvent", 3, new Bundle());
                    HaEventAdapter.getInstance().updateEvent("TranslateEvent", 4, outParam);
                    HaEventAdapter.getInstance().postEvent("TranslateEvent");
                    return langCode;
                }
            }
        }
        SmartLog.e("MLRemoteLangDetect", "cloudResponse is empty");

        return UNDETECTION_LANGUAGE_TRUSTED_THRESHOLD;
    }
    /**
     * Keeps every language at or above the threshold, which is the setting value if above zero and
     * 0.01 otherwise: with the default setting, languages at 0.6, 0.005 and 0.3 come back as 0.6
     * and 0.3. An empty list returns before any success event is posted.
     */
    final List<MLDetectedLang> detectProbabilities(String text) throws MLException {

        HaEventAdapter.getInstance().createEvent("TranslateEvent");
        HaEventAdapter.getInstance().updateEvent("TranslateEvent", 1, new Bundle());
        Bundle inParam = new Bundle();
        inParam.putInt("charNum", text.length());
        HaEventAdapter.getInstance().updateEvent("TranslateEvent", 0, inParam);

        // Splits on the platform file separator so each piece becomes its own content entry;
        // String.split takes a regex, so a backslash separator must be escaped. With '/' the text
        // "hola/hello" is sent as two entries, and parseResponse merges their languages into one
        // list.
        final String splitter = File.separatorChar == '\\' ? "\\\\": File.separator;
        List<MLDetectedLang> cloudResponselist = sendDetectRequest(buildRequest(Arrays.asList(text.split(splitter))));

        float langFilterThreshold = PROBABILITY_DETECTION_LANGUAGE_TRUSTED_THRESHOLD;
        if(setting.getTrustedThreshold() > 0.0f) {
            langFilterThreshold = setting.getTrustedThreshold();
        }
        if(cloudResponselist == null || cloudResponselist.size() == 0){
            return cloudResponselist;
        }

        // Removing through the iterator filters the list in place without a
        // ConcurrentModificationException.
        Iterator iterator = cloudResponselist.iterator();
        while(iterator.hasNext()) {
            MLDetectedLang result = (MLDetectedLang)iterator.next();
            if(result.getProbability() < langFilterThreshold) {
                iterator.remove();
            }
        }

        // the output params are added to the input bundle
        Bundle outParam = inParam;
        MLDetectedLang topResult = null;
        // The first remaining entry's code, or an empty string when the filter removed every
        // entry, is recorded as the event's language, and the result is still marked true.
        if(cloudResponselist.size()>=1){
            topResult= cloudResponselist.get(0);
        }
        outParam.putString("language",topResult==null?"":topResult.getLangCode());
        outParam.putBoolean("result", true);
        HaEventAdapter.getInstance().updateEvent("TranslateEvent", 0, outParam);
        HaEventAdapter.getInstance().updateEvent("TranslateEvent", 2, new Bundle());
        HaEventAdapter.getInstance().updateEvent("TranslateEvent", 3, new Bundle());
        HaEventAdapter.getInstance().updateEvent("TranslateEvent", 4, outParam);
        HaEventAdapter.getInstance().postEvent("TranslateEvent");
        return cloudResponselist;
    }
    /**
     * Posts the failure form of the event, with the error text (an HTTP code, -1, or a service
     * retCode) and result=false; each caller throws right after it.
     */
    private void reportFailure(String errMsg) {

        Bundle outParam = new Bundle();
        outParam.putString("errMsg", errMsg);
        outParam.putBoolean("result", false);
        HaEventAdapter.getInstance().updateEvent("TranslateEvent", 5, outParam);
        HaEventAdapter.getInstance().updateEvent("TranslateEvent", 2, new Bundle());
        HaEventAdapter.getInstance().updateEvent("TranslateEvent", 4, outParam);
        HaEventAdapter.getInstance().postEvent("TranslateEvent");
    }
    /**
     * Wraps each string in a content entry with an empty first argument, keeping the input order;
     * an empty list yields a request with no contents.
     */
    private RemoteLangDetectRequest buildRequest(List<String> textlist) {

        RemoteLangDetectRequest request = new RemoteLangDetectRequest();
        List contentList = new ArrayList();
        Iterator iterator = textlist.iterator();

        while(iterator.hasNext()) {
            String content = (String)iterator.next();
               contentList.add(new RemoteLangDetectReqContent("",content));
        }

        request.setContents(contentList);
        return request;
   }
   /**
    * Returns true when the headers are unusable: appId missing or empty, an Authorization value
    * that is empty after removing "Bearer ", or an X-Package-Name that is missing or empty. False
    * means all three are present, and each failing case logs which header it was.
    */
   private boolean validateHeaders(Map<String, String> headers) {
        String appId = headers.get("appId");
        if(appId != null && !appId.isEmpty()) {
            String token = headers.get("Authorization");
            token = token.replace("Bearer ", "");
            if(token.isEmpty()) {
                SmartLog.e("MLRemoteLangDetect", "header file api_key is empty");
                return true;
            } else {
                String packageName = headers.get("X-Package-Name");
                if(packageName != null && !packageName.isEmpty()) {
                    return false;
                } else {
                    SmartLog.e("MLRemoteLangDetect", "header file package_name is empty");
                    return true;
                }
            }
        } else {
            SmartLog.e("MLRemoteLangDetect", "header app_id is empty");
            return true;
        }
    }
    /**
     * Resolves the service URLs, checks the headers and serializes the request once, then posts it
     * to each URL in order until one answers HTTP 200, whose body parseResponse turns into the
     * result. A non-200 reply or an IOException moves on to the next URL, while exceptions from
     * parseResponse are not caught and end the loop at once.
     */
    private List<MLDetectedLang> sendDetectRequest(RemoteLangDetectRequest request) throws MLException {

        List<String> urlList = GrsUtils.getUrls(MLApplication.getInstance().getAppContext(), false);
        urlList= GrsUtils.addHttpsHeaders(urlList);

        // An empty URL list and unusable headers are both rejected before any network call, with
        // IllegalArgumentExceptions that the sync methods convert.
        if(urlList==null||urlList.isEmpty()){
            throw new IllegalArgumentException("urlList is empty, fail to lang detect");
        }
        Map<String, String> headers = (new HeaderFactory.Builder()).build().getHeaders();
        if(validateHeaders(headers)) {
            throw new IllegalArgumentException("header param error, fail to lang detect");
        }

        String paramJson = this.serializeRequest(request);

        List<MLDetectedLang> cloudResponse = null;
        // resp keeps the last response actually received: an IOException on a later URL leaves the
        // earlier response in place, so the failure handling below reports that response's code.
        Response<String> resp = null;
        boolean success = false;

        for (String url:urlList) {
            try {
                // A new service is built per URL for this call alone.
                TranslateRestService remoteService = RetrofitManager.getInstance().getClient(url).create(TranslateRestService.class);
                resp = remoteService.post("v1/translation/language/detect", headers, paramJson).execute();
                // Only status 200 counts as success; any other status, redirects included, falls
                // through to the next URL.
                if (resp != null && resp.code() == 200) {
                    success = true;
                } else {
                    success = false;
                }
                if (resp != null) {
                    SmartLog.e("MLRemoteLangDetect", "paramJson=" + paramJson);
                    SmartLog.e("MLRemoteLangDetect", "response=" + resp.toString());
                }
                if (!success) {
                    continue;
                }
                cloudResponse = this.parseResponse(resp);
                break;
            } catch (IOException e) {
                SmartLog.e("MLRemoteLangDetect", "Error===>" + e.getMessage());
            }

        }
        // Runs after every URL has failed. With no response at all the failure code is -1; a 401
        // becomes MLException 19 when the error body carries the token-invalid code and 15
        // otherwise; any other status becomes an IllegalArgumentException. The failure event is
        // posted in each case before throwing.
        if (!success) {

            if(resp == null) {
                reportFailure(String.valueOf(-1));
                throw new IllegalArgumentException("Failed to lang detect.");
            } else {
                reportFailure(String.valueOf(resp.code()));
                if(resp.code() == 401) {
                    if(isTokenInvalid(resp.errorBody())) {
                        throw new MLException("Token is invalid or expired.", 19);
                    } else {
                        throw new MLException("Identity authentication required.", 15);
                    }
                } else {
                   throw new IllegalArgumentException("Failed to lang detect.");
                }
            }
        }
        return cloudResponse;
    }

    /**
     * A new Gson per call; the resulting JSON is the body posted to every URL.
     */
    private String serializeRequest(RemoteLangDetectRequest request) {
        Gson gson = new Gson();
        return gson.toJson(request);
    }
    /**
     * retCode "0" means success. "4003" and "4005" become MLException 9, and any other code
     * becomes an IllegalArgumentException. Languages come from every result entry, and a
     * negative threshold keeps all of them.
     */
    private List<MLDetectedLang> parseResponse(Response<String> response) throws MLException {

        List<MLDetectedLang> resultList = new ArrayList();
        String respStr = response.body();
        SmartLog.e("MLRemoteLangDetect", "resp body="+respStr);
        Gson gson = new Gson();
        // A null or empty body makes Gson return null, which ends in the empty-result exception.
        RemoteDetectResults results = gson.fromJson(respStr, RemoteDetectResults.class);
        if(results == null) {
            throw new IllegalArgumentException("Cloud service return the empty result.");
        } else {
            String retCode = results.getRetCode();
            if(!"0".equals(retCode)) {
                reportFailure(retCode);
                if("4003".equals(retCode)) {
                    throw new MLException("The character number of translated and detected has reached the upper limit.", 9);
                } else if("4005".equals(retCode)) {
                    throw new MLException("Out of credit or the free quota has been used up.", 9);
                } else {
                    throw new IllegalArgumentException("Cloud service return the empty result.");
                }
            } else {
                // Uses the raw setting value, not the callers' defaults, so with the default
                // setting of 0 every language with a non-negative probability is kept here and the
                // caller's 0.5 or 0.01 filter decides.
                float langFilterThreshold = this.setting.getTrustedThreshold();
                RemoteDetectData data = results.getData();
                if(data != null) {
                    List<RemoteDetectResult> remoteDetectResults = data.getResults();
                    if(remoteDetectResults != null && !remoteDetectResults.isEmpty()) {
                        // Only the first entry is tested for null; when it is null an empty list
                        // is returned even if later entries hold languages.
                        RemoteDetectResult result = remoteDetectResults.get(0);
                        if(result != null) {
                            // One result entry per content entry; the languages of all of them count.
                            List<Language> languages = new ArrayList<>();
                            for (RemoteDetectResult each : remoteDetectResults) {
                                if(each != null && each.getLanguages() != null) {
                                    languages.addAll(each.getLanguages());
                                }
                            }
                            if(!languages.isEmpty()) {
                                Iterator iterator = languages.iterator();

                                while(true) {
                                    while(iterator.hasNext()) {
                                        Language language = (Language)iterator.next();
                                        if(language != null) {
                                            float langProb = language.getProbability();
                                            // Keeps a language unless the threshold is
                                            // non-negative and the probability is below it: with
                                            // threshold 0.3, a language at 0.2 is dropped and one
                                            // at 0.3 is kept.
                                            if(!(langFilterThreshold >= 0.0F && langProb < langFilterThreshold)) {

                                                String langCode = language.getLangCode();
                                                resultList.add(new MLDetectedLang(langProb, langCode));
                                            }
                                        }
                                    }
                                    return resultList;
                                }
                            } else {
                                return resultList;
                            }
                        } else {
                            return resultList;
                        }
                    } else {
                        return resultList;
                    }
                } else {
                    return resultList;
                }
            }
        }
    }

    /**
     * Does nothing; the detector stays in the cache and holds no connection of its own to release.
     */
    public void stop() {
    }

    /**
     * Returns true only when the 401 error body parses as JSON with retCode "001001"; an absent,
     * unreadable, empty or malformed body counts as not invalid, so the caller reports 15.
     * ResponseBody.string() consumes the body, so it can be read here only once.
     */
    private boolean isTokenInvalid(ResponseBody errorBody) {
        if(errorBody == null) {
            return false;
        } else {
            String resultStr = null;

            try {
                resultStr = errorBody.string();
            } catch (IOException e) {
                return false;
            }

            if(TextUtils.isEmpty(resultStr)) {
                return false;
            } else {
                Gson gson = new Gson();

                try {
                    RestErrorResponse errorResponse = gson.fromJson(resultStr, RestErrorResponse.class);
                    return "001001".equals(errorResponse.getRetCode());
                } catch (JsonSyntaxException e) {
                    return false;
                }
            }
        }
    }
}
