/*
 * Translates one string with a remote translation service, reporting each stage of the call as a
 * "TranslateEvent" through HaEventAdapter. translate records the language pair and length,
 * translateRemote checks the text and request headers, then posts the JSON request to each service
 * address in turn until one returns HTTP 200. parseResponse turns the JSON reply into
 * TranslationItem objects or maps its code to an MLException, and failed HTTP replies are mapped
 * to exceptions from their status and error body. Instances are cached per application key and
 * setting, so callers share one translator per pair.
 */
package com.huawei.hms.mlsdk.translate.cloud;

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
import com.huawei.hms.mlsdk.translate.MLTranslateRequest;
import com.huawei.hms.mlsdk.translate.TranslationItem;
import com.huawei.hms.mlsdk.translate.cloud.bo.RemoteTranslateResponse;
import com.huawei.hms.mlsdk.translate.cloud.bo.RemoteTranslateResult;
import com.huawei.hms.mlsdk.translate.cloud.bo.RemoteTranslatedResultData;
import com.huawei.hms.mlsdk.langdetect.emoji.HaEventAdapter;
import com.huawei.hms.mlsdk.langdetect.emoji.HeaderFactory;
import com.huawei.hms.mlsdk.langdetect.emoji.RetrofitManager;
import com.huawei.hms.mlsdk.langdetect.emoji.TranslateRestService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class MLRemoteTranslator {
    private static final String TAG = "MLRemoteTranslator";

    private static final String AUTHORIZATION_BEAR = "Bearer ";

    private static final String REQ_APP_ID = "appId";

    /**
     * Cache behind getInstance, keyed by the application's unique key plus the setting and guarded
     * by the class lock.
     */
    private static final Map<AppSettingHolder<MLRemoteTranslateSetting>, MLRemoteTranslator> INSTANCES = new HashMap();

    /**
     * Overwritten with a fresh client for each address tried, so concurrent calls on one instance
     * replace each other's value.
     */
    private TranslateRestService translateApi;

    private MLApplication application;

    private MLRemoteTranslateSetting setting;

    private MLRemoteTranslator(MLApplication mlApplication, MLRemoteTranslateSetting mlRemoteTranslateSetting) {
        this.application = mlApplication;
        this.setting = mlRemoteTranslateSetting;
        if (null != this.application) {
            SmartLog.i(TAG, "MLRemoteTranslator init ok, app=" + this.application.getAppName());
        }
    }

    /**
     * Serializes the whole request, so any change made before this call, such as the emptied
     * source language, is what gets sent.
     */
    private String toJson(MLTranslateRequest mLTranslateRequest) {
        return new Gson().toJson(mLTranslateRequest);
    }

    /**
     * Runs length check, address lookup, header check, source-language adjustment and
     * serialization in that order before any network call, so each of these failures throws
     * without contacting the service.
     */
    private List<TranslationItem> translateRemote(MLTranslateRequest mLTranslateRequest) throws MLException {
        HaEventAdapter.getInstance().updateEvent("TranslateEvent", 1, new Bundle());
        // Only the first text is measured; a 5001-character text records a failure event and
        // throws code 5 before any address is looked up.
        if (mLTranslateRequest.getTexts().get(0).length() > 5000) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("result", false);
            bundle.putString("errMsg", String.valueOf(4));
            HaEventAdapter.getInstance().updateEvent("TranslateEvent", 5, bundle);
            HaEventAdapter.getInstance().updateEvent("TranslateEvent", 2, new Bundle());
            HaEventAdapter.getInstance().updateEvent("TranslateEvent", 4, bundle);
            HaEventAdapter.getInstance().postEvent("TranslateEvent");
            throw new MLException("source text is too long.", 5);
        }
        // Each address returned by GrsUtils is given an https prefix before use; an empty result
        // means no request can be made.
        List<String> urls = GrsUtils.addHttpsHeaders(GrsUtils.getUrls(MLApplication.getInstance().getAppContext(), false));
        if (urls == null || urls.isEmpty()) {
            throw new MLException("Operation failed because the system was not ready.", 11);
        }
        // Headers are built fresh on every call and must carry the app id, a non-blank bearer key
        // and the package name.
        Map<String, String> headers = new HeaderFactory.Builder().build().getHeaders();
        if (isHeaderInvalid(headers)) {
            throw new MLException("Internal error.", 2);
        }
        // Must run before toJson so the serialized body carries the emptied source language.
        adjustSourceLanguage(mLTranslateRequest);
        String body = toJson(mLTranslateRequest);
        Response<String> response = null;
        List<TranslationItem> list = null;
        boolean success = false;
        // Tries each service address until one answers with HTTP 200
        for (String url : urls) {
            try {
                this.translateApi = RetrofitManager.getInstance().getClient(url).create(TranslateRestService.class);
                response = this.translateApi.post("v1/translation/language/translate", headers, body).execute();
                // A reply other than 200 moves on to the next address while keeping this response
                // for the error mapping after the loop.
                success = response != null && response.code() == 200;
                if (!success) {
                    continue;
                }
                // An MLException from parseResponse is not caught here, so a 200 reply with a
                // non-zero service code ends the call at once without trying the remaining
                // addresses.
                list = parseResponse(response);
            } catch (IOException e) {
                SmartLog.e(TAG, "Error===>" + e.getMessage());
                continue;
            }
            break;
        }
        if (success) {
            return list;
        }
        // Maps the last reply received: with two addresses, where the first returns 401 and the
        // second throws IOException, the 401 is examined and its error body decides between code
        // 19 and 15; no reply or any other status gives code 3.
        if (response == null || response.code() != 401) {
            throw new MLException("Failed to remote translator.", 3);
        } else if (isTokenExpired(response.errorBody())) {
            throw new MLException("Token is invalid or expired.", 19);
        } else {
            throw new MLException("Identity authentication required.", 15);
        }
    }

    /**
     * Runs the same path as syncTranslate on a background task, with failures delivered through
     * the returned Task.
     */
    public Task<String> asyncTranslate(String text) {
        return Tasks.callInBackground(new TranslateCallable(this, text));
    }

    /**
     * Any exception, including runtime ones, is converted through ExceptionUtils so callers see
     * only MLException.
     */
    public String syncTranslate(String text) throws MLException {
        try {
            return translate(text);
        } catch (Exception e) {
            throw ExceptionUtils.getMlException(e);
        }
    }

    /**
     * Two calls with the same application key and an equal setting return the same instance; the
     * constructor runs only on the first.
     */
    public static synchronized MLRemoteTranslator getInstance(MLApplication mLApplication, MLRemoteTranslateSetting mLRemoteTranslateSetting) {
        MLRemoteTranslator mLRemoteTranslator;
        synchronized (MLRemoteTranslator.class) {
            AppSettingHolder key = AppSettingHolder.create(mLApplication.getUniqueKey(), mLRemoteTranslateSetting);
            mLRemoteTranslator = INSTANCES.get(key);
            if (mLRemoteTranslator == null) {
                mLRemoteTranslator = new MLRemoteTranslator(mLApplication, mLRemoteTranslateSetting);
                INSTANCES.put(key, mLRemoteTranslator);
            }
        }
        return mLRemoteTranslator;
    }

    /**
     * Shared by syncTranslate and TranslateCallable; text must be non-null. Opens "TranslateEvent"
     * with both codes and charNum, e.g. 12 for a 12-character text. A null or empty item list
     * returns "".
     */
    String translate(String text) throws MLException {
        String sourceLangCode = this.setting.getSourceLangCode();
        String targetLangCode = this.setting.getTargetLangCode();
        Bundle bundle = new Bundle();
        bundle.putString("sourceLanguage", sourceLangCode);
        bundle.putString("destLanguage", targetLangCode);
        bundle.putInt("charNum", text.length());
        HaEventAdapter.getInstance().createEvent("TranslateEvent");
        HaEventAdapter.getInstance().updateEvent("TranslateEvent", 0, bundle);
        // Sends a one-element text list, so at most the first returned item is used.
        List<TranslationItem> items = translateRemote(new MLTranslateRequest(sourceLangCode, targetLangCode, Arrays.asList(text)));
        return (items == null || items.isEmpty()) ? "" : items.get(0).getTranslatedText();
    }

    public void stop() {
    }

    // Sends an empty source language when the setting is "auto"
    private void adjustSourceLanguage(MLTranslateRequest mLTranslateRequest) {
        if ("auto".equalsIgnoreCase(this.setting.getSourceLangCode())) {
            mLTranslateRequest.setSourceLanguage("");
        }
    }

    /**
     * Returns true on the first missing header, checked as app id, then Authorization, then
     * package name; an Authorization value of just "Bearer " becomes empty after stripping and
     * counts as missing.
     */
    private boolean isHeaderInvalid(Map<String, String> map) {
        String appId = map.get(REQ_APP_ID);
        if (appId == null || appId.isEmpty()) {
            SmartLog.e(TAG, "header app_id is empty");
            return true;
        } else if (map.get("Authorization").replace(AUTHORIZATION_BEAR, "").isEmpty()) {
            SmartLog.e(TAG, "header file api_key is empty");
            return true;
        } else {
            String packageName = map.get("X-Package-Name");
            if (packageName == null || packageName.isEmpty()) {
                SmartLog.e(TAG, "header file package_name is empty");
                return true;
            }
            return false;
        }
    }

    /**
     * A service code of "0" yields the translated items; any other code records a failure event
     * and then throws the MLException mapped from that code.
     */
    private List<TranslationItem> parseResponse(Response<String> response) throws MLException {
        List<RemoteTranslateResult> results;
        ArrayList arrayList = new ArrayList();
        RemoteTranslateResponse remoteTranslateResponse = new Gson().fromJson(response.body(), RemoteTranslateResponse.class);
        if (remoteTranslateResponse != null) {
            String code = remoteTranslateResponse.getCode();
            // This update is made for every decoded reply, before success or failure is known.
            HaEventAdapter.getInstance().updateEvent("TranslateEvent", 3, new Bundle());
            if (!"0".equals(code)) {
                // Failure reporting runs before the code checks below, so the event is posted even
                // for codes that fall through to "Internal error.".
                reportFailure(code, new Bundle());
            }
            if ("0".equals(code)) {
                RemoteTranslatedResultData data = remoteTranslateResponse.getData();
                Bundle bundle = new Bundle();
                bundle.putBoolean("result", true);
                HaEventAdapter.getInstance().updateEvent("TranslateEvent", 2, new Bundle());
                HaEventAdapter.getInstance().updateEvent("TranslateEvent", 3, new Bundle());
                HaEventAdapter.getInstance().updateEvent("TranslateEvent", 4, bundle);
                HaEventAdapter.getInstance().postEvent("TranslateEvent");
                // Missing data or an empty result list gives an empty list, which translate turns
                // into "".
                if (!(data == null || (results = data.getResults()) == null || results.isEmpty())) {
                    for (RemoteTranslateResult remoteTranslateResult : results) {
                        // Null entries in the result list are skipped rather than added.
                        if (remoteTranslateResult != null) {
                            arrayList.add(new TranslationItem(remoteTranslateResult.getSourceText(), remoteTranslateResult.getTranslatedText(), remoteTranslateResult.getDetectedLanguage()));
                        }
                    }
                }
                return arrayList;
            } else if ("2001".equals(code)) {
                throw new MLException("Identity authentication required.", 15);
            } else if ("2002".equals(code)) {
                throw new MLException("Incorrect parameter. This exception is irrelevant to services.", 5);
            } else if ("2012".equals(code)) {
                throw new MLException("Language is not supported.", 4);
            } else if ("4003".equals(code)) {
                throw new MLException("The character number of translated and detected has reached the upper limit.", 9);
            } else if ("4005".equals(code)) {
                throw new MLException("Out of credit or the free quota has been used up.", 9);
            } else {
                throw new MLException("Internal error.", 2);
            }
        } else {
            // Gson returns null for a null or empty body, so an empty 200 reply ends here with
            // code 3.
            throw new MLException("Service return null.", 3);
        }
    }

    /**
     * Uses one bundle for the two updates that carry the result flag and message, then posts the
     * event; the same sequence appears inline for the too-long text case.
     */
    private void reportFailure(String errMsg, Bundle bundle) {
        bundle.putBoolean("result", false);
        bundle.putString("errMsg", errMsg);
        HaEventAdapter.getInstance().updateEvent("TranslateEvent", 5, bundle);
        HaEventAdapter.getInstance().updateEvent("TranslateEvent", 2, new Bundle());
        HaEventAdapter.getInstance().updateEvent("TranslateEvent", 4, bundle);
        HaEventAdapter.getInstance().postEvent("TranslateEvent");
    }

    // Checks whether the error body carries the retCode of an invalid or expired token
    private boolean isTokenExpired(ResponseBody responseBody) {
        String errorText = null;
        if (responseBody == null) {
            return false;
        }
        try {
            // The body can be read only once; if reading fails, errorText stays null and the
            // method returns false.
            errorText = responseBody.string();
        } catch (IOException e) {
            SmartLog.e(TAG, "IO Exception:" + e.getMessage());
        }
        if (TextUtils.isEmpty(errorText)) {
            return false;
        }
        try {
            // Only a retCode of "001001" counts as an invalid or expired token; malformed JSON is
            // logged and treated as not expired.
            return "001001".equals(new Gson().fromJson(errorText, RestErrorResponse.class).getRetCode());
        } catch (JsonSyntaxException e) {
            SmartLog.e(TAG, "JsonSyntaxException:" + e.getMessage());
            return false;
        }
    }
}
