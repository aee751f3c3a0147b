/*
 * Process-wide store of TTS speaker and model lists, cached in SharedPreferences. fetchSpeakerList
 * requests the online list. fetchOfflineModels starts a chain of per-language model queries at
 * zh-Hans, in which the es-ES callback issues de-DE and the de-DE callback issues it-IT;
 * OfflineSpeakerCallback then caches the accumulated modelUrls and sets loaded. The static
 * pass-through methods give those callbacks access to this state. Parsers turn cached JSON into
 * MLTtsSpeaker sets, and checkLanguageAvailable answers from the cache plus loaded. Both fetch
 * methods share lastQueryTime, and only the save methods are synchronized.
 */
package com.huawei.hms.mlsdk.speech;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.huawei.hms.mlsdk.common.MLApplication;
import com.huawei.hms.mlsdk.tts.MLTtsSpeaker;
import com.huawei.hms.mlsdk.tts.engine.common.ModelUrl;
import com.huawei.hms.mlsdk.tts.engine.common.ModelUrlQueryResponse;
import com.huawei.hms.mlsdk.tts.model.SpeakerInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakerProvider {
    static final String TAG = "SpeakerProvider";

    private static final String PREF_NAME = "tts_speakers_info";

    /**
     * Fallback used by getCachedSpeakers when no speaker JSON is stored; it has the language and
     * speakers shape that parseOfflineSpeakers reads, so its entries whose codec list contains 4
     * go into offlineSpeakerNames.
     */
    private static final String DEFAULT_SPEAKER_JSON_OFFLINE = "[{\"speakers\":[{\"codec\":\"4\",\"name\":\"it-IT-st-1\",\"desc\":\"意大利语标准女声\"}],\"language\":\"it-IT\"},{\"speakers\":[{\"codec\":\"1,3\",\"name\":\"zh-Hans-st-1\",\"desc\":\"中文标准女声\"},{\"codec\":\"1,3\",\"name\":\"zh-Hans-st-2\",\"desc\":\"中文标准男声\"}],\"language\":\"zh-Hans\"},{\"speakers\":[{\"codec\":\"4\",\"name\":\"de-DE-st-1\",\"desc\":\"德语标准女声\"}],\"language\":\"de-DE\"},{\"speakers\":[{\"codec\":\"1,3\",\"name\":\"en-US-st-1\",\"desc\":\"美英标准女声\"},{\"codec\":\"1,3\",\"name\":\"en-US-st-2\",\"desc\":\"美英标准男声\"}],\"language\":\"en-US\"},{\"speakers\":[{\"codec\":\"4\",\"name\":\"es-ES-st-1\",\"desc\":\"西班牙标准女声\"}],\"language\":\"es-ES\"},{\"speakers\":[{\"codec\":\"4\",\"name\":\"fr-FR-st-1\",\"desc\":\"法语标准女声\"}],\"language\":\"fr-FR\"}]";

    /**
     * Private preferences file holding both caches: tts_speaker_json and tts_offline_speaker_json.
     */
    public SharedPreferences prefs;

    /**
     * Names of speakers whose codec list includes 4; rebuilt by every parseOfflineSpeakers call
     * that is given a non-empty array.
     */
    public Set<String> offlineSpeakerNames = new HashSet<>();

    /**
     * Set through setLoaded by OfflineSpeakerCallback and read by the fetch methods and
     * checkLanguageAvailable; volatile so reads see writes from other threads. Once true, a fetch
     * with a listener reports 0 without making a request.
     */
    public volatile boolean loaded;

    /**
     * Last accepted fetch time, shared by both fetch methods, so a call to either within 300 ms of
     * an accepted call to the other is dropped.
     */
    public long lastQueryTime = 0;

    /**
     * OfflineSpeakerCallback merges into this set; nothing here clears it, so it only grows.
     */
    public Set<ModelUrl> modelUrls = new HashSet<>();

    /**
     * Model names of the loaded module infos; when no framework is installed, parseModelUrls keeps
     * a model only if its name matches an entry in this list exactly.
     */
    public List<String> supportedLanguages = new ArrayList<>();

    public SpeakerProvider() {
        // Needs MLApplication's app context at the moment the first getInstance call builds the
        // instance.
        prefs = MLApplication.getInstance().getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        supportedLanguages = RemoteTtsUtil.collectModelNames(RemoteTtsUtil.loadModuleInfos());
    }

    /**
     * Holder idiom: the JVM builds INSTANCE once, on the first call, and class initialization
     * makes that thread-safe.
     */
    public static SpeakerProvider getInstance() {
        return SpeakerProviderHolder.INSTANCE;
    }

    /**
     * These static pass-throughs let the callback classes reach this provider's methods and
     * fields.
     */
    public static void notifyQueryFailure(SpeakerProvider provider, IOException exception, InitCallback listener) {
        provider.notifyQueryFailureInstance(exception, listener);
    }

    /**
     * Each query method below starts one language's request, and the callback passed with it
     * decides what follows; for example, es-ES leads to de-DE, then it-IT.
     */
    public static void queryEsModelsOf(SpeakerProvider provider, InitCallback listener, OkHttpClient client) {
        provider.queryEsModels(listener, client);
    }

    public static void queryDeModelsOf(SpeakerProvider provider, InitCallback listener, OkHttpClient client) {
        provider.queryDeModels(listener, client);
    }

    public static void queryItModelsOf(SpeakerProvider provider, InitCallback listener, OkHttpClient client) {
        provider.queryItModels(listener, client);
    }

    public static void queryEnModelsOf(SpeakerProvider provider, InitCallback listener, OkHttpClient client) {
        provider.queryEnModels(listener, client);
    }

    public static void queryFrModelsOf(SpeakerProvider provider, InitCallback listener, OkHttpClient client) {
        provider.queryFrModels(listener, client);
    }

    public static Set getModelUrls(SpeakerProvider provider) {
        return provider.modelUrls;
    }

    public static boolean hasNoData(SpeakerProvider provider, String responseJson) {
        return provider.hasNoDataInResponse(responseJson);
    }

    public static boolean validateResponseOf(SpeakerProvider provider, String type, String responseJson) {
        return provider.validateResponse(type, responseJson);
    }

    public static Set parseModelUrlsOf(SpeakerProvider provider, String responseJson) {
        return provider.parseModelUrls(responseJson);
    }

    /**
     * Reads the offline cache key directly and returns an empty string when nothing is stored.
     */
    public static String readOfflineSpeakerJsonOf(SpeakerProvider provider) {
        return provider.prefs.getString("tts_offline_speaker_json", "");
    }

    public static void saveOfflineSpeakerJsonOf(SpeakerProvider provider, String speakerJson) {
        provider.saveOfflineSpeakerJson(speakerJson);
    }

    public static void saveSpeakerJsonOf(SpeakerProvider provider, String speakerJson) {
        provider.saveSpeakerJson(speakerJson);
    }

    public static String readSpeakerJsonOf(SpeakerProvider provider) {
        return provider.readSpeakerJson();
    }

    /**
     * Returns the value just assigned, not the previous one.
     */
    public static boolean setLoaded(SpeakerProvider provider, boolean loaded) {
        return provider.loaded = loaded;
    }

    public void fetchSpeakerList(InitCallback listener) {
        long now = System.currentTimeMillis();
        // Debounce: with calls at 1000 and 1250 ms, the second returns because 250 <= 300, without
        // calling the listener; a call at 1400 passes. Since lastQueryTime starts at 0, the first
        // call always passes.
        if (now - lastQueryTime <= 300L) {
            return;
        }
        lastQueryTime = now;
        // A null listener skips this shortcut, so a request is made even when loaded is true.
        if (loaded && listener != null) {
            listener.onInit(0);
            return;
        }
        OkHttpClient client = HttpClientHelper.InstanceHolder.INSTANCE.createHttpClient();
        // The callback receives now, the time this request began.
        HttpClientHelper.InstanceHolder.INSTANCE.requestSpeaker(client, "/v1/tts/list",
                new SpeakerListCallback(this, listener, now));
    }

    public void fetchOfflineModels(InitCallback listener) {
        long now = System.currentTimeMillis();
        // Same 300 ms debounce as fetchSpeakerList, sharing lastQueryTime with it.
        if (now - lastQueryTime <= 300L) {
            return;
        }
        lastQueryTime = now;
        if (loaded && listener != null) {
            listener.onInit(0);
            return;
        }
        OkHttpClient client = HttpClientHelper.InstanceHolder.INSTANCE.createHttpClient();
        // Starts the chain at zh-Hans; the client created here is handed on to each later query.
        HttpClientHelper.InstanceHolder.INSTANCE.requestOfflineSpeaker("zh-Hans", client, "/v1/model/queryModel", new ZhHansModelQueryCallback(this, listener, client));
    }

    public final void queryEsModels(InitCallback listener, OkHttpClient client) {
        HttpClientHelper.InstanceHolder.INSTANCE.requestOfflineSpeaker("es-ES", client, "/v1/model/queryModel",
                new EsModelQueryCallback(this, listener, client));
    }

    public final void queryDeModels(InitCallback listener, OkHttpClient client) {
        HttpClientHelper.InstanceHolder.INSTANCE.requestOfflineSpeaker("de-DE", client, "/v1/model/queryModel",
                new DeModelQueryCallback(this, listener, client));
    }

    /**
     * Last link: OfflineSpeakerCallback starts no further query and reports to the listener.
     */
    public final void queryItModels(final InitCallback listener, OkHttpClient client) {
        HttpClientHelper.InstanceHolder.INSTANCE.requestOfflineSpeaker("it-IT", client, "/v1/model/queryModel",
                new OfflineSpeakerCallback(this, listener));
    }

    public final void queryEnModels(InitCallback listener, OkHttpClient client) {
        HttpClientHelper.InstanceHolder.INSTANCE.requestOfflineSpeaker("en-US", client, "/v1/model/queryModel",
                new EnModelQueryCallback(this, listener, client));
    }

    public final void queryFrModels(InitCallback listener, OkHttpClient client) {
        HttpClientHelper.InstanceHolder.INSTANCE.requestOfflineSpeaker("fr-FR", client, "/v1/model/queryModel",
                new FrModelQueryCallback(this, listener, client));
    }

    public final void notifyQueryFailureInstance(IOException exception, InitCallback listener) {
        TtsLog.logError(TAG, TextBuilder.newBuilder("Use default List; Voice list unavailable:").append(exception.getMessage()).toString());
        // Reports status 1 after logging; only the exception message goes into the log.
        if (listener != null) {
            listener.onInit(1);
        }
    }

    //第一步，判断是其是否合理，第二步，是否有data数据
    public final boolean validateResponse(String type, String responseJson) {
        // 1 responseJson is Empty
        if (TextUtils.isEmpty(responseJson)) {
            TtsLog.logError(TAG, "Voice list isEmpty.");
            return false;
        }

        // 2 responseJson format 不正确
        JSONObject result = RemoteTtsUtil.parseJsonObject(responseJson);
        if (result == null) {
            TtsLog.logError(TAG, "Response json incorrect format.");
            return false;
        }

        // 3 response 状态码 不等于"0"
        if (!"0".equals(RemoteTtsUtil.getJsonString(result, "retCode"))) {
            TtsLog.logError(TAG, TextBuilder.newBuilder("Response error! errcode=[").append(RemoteTtsUtil.getJsonString(result, "retCode")).append("] retMsg=[").append(RemoteTtsUtil.getJsonString(result, "retMsg")).append("]").toString());
            return false;
        }

        // The type argument picks the required array: online needs a non-empty languages array,
        // offline a non-empty data array, and any other type passes once retCode is "0". Example:
        // an offline reply {"retCode":"0","data":[]} fails.
        if ("online".equals(type)) {
            JSONArray array = RemoteTtsUtil.getJsonArray(result, "languages");
            if (array == null || array.length() == 0) {
                TtsLog.logError(TAG, "Response json not contain languages");
                return false;
            }
        } else if ("offline".equals(type)) {
            JSONArray array = RemoteTtsUtil.getJsonArray(result, "data");
            if (array == null || array.length() == 0) {
                TtsLog.logError(TAG, "Response json not contain data");
                return false;
            }
        }
        return true;
    }

    //判断JSONArray是否有值
    public final boolean hasNoDataInResponse(String responseJson) {
        // True when the data array is missing or empty; unlike validateResponse, it doesn't check
        // retCode.
        JSONObject result = RemoteTtsUtil.parseJsonObject(responseJson);
        JSONArray array = RemoteTtsUtil.getJsonArray(result, "data");
        return (array == null || array.length() == 0);
    }

    //解析带有modelName和modelSize的模型列表
    public final Set<MLTtsSpeaker> parseOnlineSpeakers(JSONArray languageArray) {
        // Reads the flat shape, making one speaker per element from its language, modelName and
        // modelSize, with an empty fourth argument. A JSONException on one element is logged and
        // that element is skipped; the rest still parse.
        Set<MLTtsSpeaker> speakers = new HashSet<>();

        if (languageArray == null || languageArray.length() == 0) {
            TtsLog.logError(TAG, "Response json not contain data");
            return speakers;
        }

        for (int languageIndex = 0; languageIndex < languageArray.length(); languageIndex++) {
            try {
                JSONObject languageObject = (JSONObject) languageArray.get(languageIndex);
                String language = RemoteTtsUtil.getJsonString(languageObject, "language");
                String modelName = RemoteTtsUtil.getJsonString(languageObject, "modelName");
                String modelSize = RemoteTtsUtil.getJsonString(languageObject, "modelSize");
                MLTtsSpeaker speaker = new MLTtsSpeaker(language, modelName, modelSize, "");
                speakers.add(speaker);
            } catch (JSONException e) {
                TtsLog.logError(TAG, "JSONObject parsing failed. in  " + languageIndex);
            }
        }

        return speakers;
    }

    //按语言解析发音人列表，并记录支持codec 4的发音人
    public final Set<MLTtsSpeaker> parseOfflineSpeakers(JSONArray languageArray) {
        // Reads the nested shape: each language element holds a speakers array whose entries give
        // name, codec and desc.
        Set<MLTtsSpeaker> speakers = new HashSet<>();

        if (languageArray == null || languageArray.length() == 0) {
            TtsLog.logError(TAG, "Response json not contain languages");
            return speakers;
        }

        // Cleared only after the empty check, so a null or empty array keeps the previous names.
        offlineSpeakerNames.clear();
        for (int languageIndex = 0; languageIndex < languageArray.length(); languageIndex++) {
            try {
                JSONObject languageObject = (JSONObject) languageArray.get(languageIndex);
                String language = RemoteTtsUtil.getJsonString(languageObject, "language");
                JSONArray speakerArray = RemoteTtsUtil.getJsonArray(languageObject, "speakers");

                if (speakerArray == null || speakerArray.length() == 0) {
                    TtsLog.logError(TAG, "language[" + language + "] has no speaker");
                    continue;
                }

                for (int speakerIndex = 0; speakerIndex < speakerArray.length(); speakerIndex++) {
                    try {
                        JSONObject speakerObject = (JSONObject) speakerArray.get(speakerIndex);

                        String speakerName = RemoteTtsUtil.getJsonString(speakerObject, "name");
                        // An empty name or codec skips only that speaker.
                        if (TextUtils.isEmpty(speakerName)) {
                            TtsLog.logError(TAG, "language[" + language + "] [" + speakerIndex + "] parsing name failed.");
                            continue;
                        }

                        String speakerCodecs = RemoteTtsUtil.getJsonString(speakerObject, "codec");
                        if (TextUtils.isEmpty(speakerCodecs)) {
                            TtsLog.logError(TAG, "language[" + language + "] [" + speakerIndex + "] parsing codec failed.");
                            continue;
                        }
                        // Codec is a comma-separated list: "1,3" adds nothing, while "4" or "1,4"
                        // adds the name. A part such as "x" or " 4" throws NumberFormatException,
                        // which skips this speaker's MLTtsSpeaker, though a 4 parsed before it
                        // stays recorded.
                        String[] codecs = speakerCodecs.split(",");
                        if (codecs.length > 0) {
                            for (String codecStr : codecs) {
                                if (Integer.parseInt(codecStr) == 4) {
                                    offlineSpeakerNames.add(speakerName);
                                }
                            }
                        }

                        String desc = RemoteTtsUtil.getJsonString(speakerObject, "desc");

                        MLTtsSpeaker speaker = new MLTtsSpeaker(language, speakerName, desc);
                        speakers.add(speaker);
                    } catch (NumberFormatException nfe) {
                        TtsLog.logError(TAG, "JSONArray parsing codec failed. in  " + languageIndex);
                    } catch (JSONException e) {
                        TtsLog.logError(TAG, "JSONArray parsing failed. in  " + languageIndex);
                    }
                }
            } catch (JSONException e) {
                TtsLog.logError(TAG, "JSONArray parsing failed. in  " + languageIndex);
            }
        }
        return speakers;
    }

    //得到缓存中离线的MLTtsSpeaker
    public Set<MLTtsSpeaker> loadOfflineSpeakers() {
        // Reads the offline cache that OfflineSpeakerCallback writes. With none, it serializes the
        // built-in list for this CPU type instead, without saving it. Either way, the flat-shape
        // parser parseOnlineSpeakers reads the result.
        String speakerJsonOffline = prefs.getString("tts_offline_speaker_json", "");
        JSONArray speakersArray;
        if (!TextUtils.isEmpty(speakerJsonOffline)) {
            speakersArray = RemoteTtsUtil.parseJsonArray(speakerJsonOffline);
        } else {
            List<SpeakerInfo> sourceData = RemoteTtsUtil.getSpeakersByAccuracyLevel(CpuInfo.getCpuType());
            speakerJsonOffline = new Gson().toJson(sourceData);
            TtsLog.logDebug(TAG, "default speakerJson==" + speakerJsonOffline);
            speakersArray = RemoteTtsUtil.parseJsonArray(speakerJsonOffline);
        }
        return parseOnlineSpeakers(speakersArray);
    }

    //得到缓存中的MLTtsSpeaker集合
    public Set<MLTtsSpeaker> getCachedSpeakers() {
        // Falls back to the built-in list only when nothing is stored. Parsing also rebuilds
        // offlineSpeakerNames from whichever list is used, provided that list isn't empty.
        String speakerJsonCur = readSpeakerJson();
        if (TextUtils.isEmpty(speakerJsonCur)) {
            speakerJsonCur = DEFAULT_SPEAKER_JSON_OFFLINE;
        }
        JSONArray languageArray = RemoteTtsUtil.parseJsonArray(speakerJsonCur);
        return parseOfflineSpeakers(languageArray);
    }

    //语言可达的判断
    public int checkLanguageAvailable(String language, boolean isOnlineAbility) {

        // Returns 0 when a cached speaker has this language, otherwise 1 if loaded is set and 2 if
        // not. Online compares case-insensitively, so "EN-us" matches "en-US"; offline needs an
        // exact match.
        if (isOnlineAbility) {
            //全部转为小写比较
            language = language.toLowerCase(Locale.ENGLISH);
        }

        // Both modes read the same stored JSON but with different parsers: the flat shape for
        // online, the nested shape for offline.
        String speakerJson = readSpeakerJson();
        JSONArray languageArray = RemoteTtsUtil.parseJsonArray(speakerJson);
        Set<MLTtsSpeaker> defaultSpeakers = isOnlineAbility ? parseOnlineSpeakers(languageArray) : parseOfflineSpeakers(languageArray);
        // With nothing stored, the parsed set is ignored and only loaded decides the result.
        if (!TextUtils.isEmpty(speakerJson)) {
            for (MLTtsSpeaker speaker : defaultSpeakers) {
                String lan = speaker.getLanguage();
                if (isOnlineAbility) {
                    lan = lan.toLowerCase(Locale.ENGLISH);
                }
                if (TextUtils.equals(language, lan)) {
                    return 0;
                }
            }
        }

        // Example: an unknown language gives 1 after loaded was set and 2 before.
        if (loaded) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Picks one URL per model name from the reply's data list, then filters those by installed
     * frameworks or by supported model names.
     */
    public final Set<ModelUrl> parseModelUrls(String result) {
        Set<ModelUrl> modelUrls = new HashSet<>();
        TtsLog.logInfo(TAG, "handleQueryUrlResult result: " + result);
        Gson gson = new Gson();
        // 根据ModelUrlQueryResponse实体Bean解析
        ModelUrlQueryResponse modelResult = gson.fromJson(result, ModelUrlQueryResponse.class);
        // Gson maps the reply onto ModelUrlQueryResponse; getData is its list of entries, several
        // of which may share a name with different versions.
        List<ModelUrl> versionList = modelResult.getData();
        Set<String> nameSet = null;
        Set<SpeakerModelInfo> sets = null;
        if (versionList != null && versionList.size() != 0) {
            // LinkedHashSet keeps each distinct name once, in first-seen order; one
            // SpeakerModelInfo per name follows.
            nameSet = new LinkedHashSet<>();
            for (ModelUrl url : versionList) {
                nameSet.add(url.getModelName());
            }

            sets = new HashSet<>();
            for (String name : nameSet) {
                SpeakerModelInfo modelInfo = new SpeakerModelInfo();
                modelInfo.modelName = name;
                sets.add(modelInfo);
            }
            // For each name, the first matching entry is taken, and each later one replaces it
            // only if its version compares higher. Example: entries 1.0, 1.2 and 1.1 keep 1.2,
            // since 1.1 loses at the second segment.
            for (SpeakerModelInfo info : sets) {
                for (ModelUrl url : versionList) {
                    if (url.getModelName().equals(info.modelName)) {
                        if (info.modelUrl == null) {
                            info.setModelUrl(url);
                        } else {
                            // 逐段比较版本号，对方某段较大时换用对方的地址
                            String latestVersion = info.modelUrl.getModelVersion();
                            String comparedVersion = url.getModelVersion();
                            // If either version is null, latestVersion stays equal to the current
                            // one, so no swap follows.
                            if (latestVersion != null && comparedVersion != null) {
                                TtsLog.logInfo(TAG, "getLatestVersion latest: " + latestVersion + " compared: " + comparedVersion);
                                // For example, "1.2" against "1.3": 1 equals 1, then 2 is less
                                // than 3, so 1.3 becomes the choice; against "1.1" the current one
                                // stays. Only the segments both have are compared. A segment that
                                // fails to parse keeps the current one.
                                String[] latestArray = latestVersion.split("\\.");
                                String[] comparedArray = comparedVersion.split("\\.");
                                try {
                                    for (int i = 0; i < latestArray.length && i < comparedArray.length; i++) {
                                        int latestInt = Integer.parseInt(latestArray[i]);
                                        int comparedInt = Integer.parseInt(comparedArray[i]);
                                        if (latestInt < comparedInt) {
                                            latestVersion = comparedVersion;
                                            break;
                                        }
                                        if (latestInt > comparedInt) {
                                            break;
                                        }
                                    }
                                } catch (NumberFormatException e) {
                                    TtsLog.logError(TAG, "get version catch an exception");
                                }
                            }
                            // latestVersion differs from the current version only when the loop
                            // chose the compared entry.
                            if (!TextUtils.equals(info.modelUrl.getModelVersion(), latestVersion)) {
                                info.setModelUrl(url);
                            }
                        }
                    }
                }
            }

        }

        // 有已安装框架时按框架名筛选，否则按支持的模型名筛选
        List<String> installedFrameworks = RemoteTtsUtil.getInstalledFrameworks();
        // Framework matching is substring containment: a framework named "abc" keeps every model
        // whose name contains "abc". A model matching two frameworks is stored once, since the
        // same ModelUrl object is added to a set.
        if (installedFrameworks.size() > 0) {
            if (sets != null && sets.size() > 0) {
                for (SpeakerModelInfo speakerModelInfo : sets) {
                    for (String frameworkName : installedFrameworks) {
                        if (speakerModelInfo.modelName.contains(frameworkName)) {
                            modelUrls.add(speakerModelInfo.modelUrl);
                        }
                    }
                }
            }
        } else {
            //异常处理，此时不可能为null
            assert sets != null;
            for (SpeakerModelInfo modelInfo : sets) {
                // Exact name match against the module model names.
                if (supportedLanguages.contains(modelInfo.modelName)) {
                    modelUrls.add(modelInfo.modelUrl);
                }
            }
        }

        // A new set each call; OfflineSpeakerCallback merges it into the provider's modelUrls.
        return modelUrls;
    }

    /**
     * Synchronized on the provider so concurrent saves don't interleave; apply commits to memory
     * at once and writes to disk asynchronously. Reads are unsynchronized.
     */
    public final synchronized void saveSpeakerJson(String speakerJson) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("tts_speaker_json", speakerJson);
        editor.apply();
    }

    /**
     * Returns an empty string when nothing is saved; callers treat empty as no cache.
     */
    public final String readSpeakerJson() {
        return prefs.getString("tts_speaker_json", "");
    }

    public final synchronized void saveOfflineSpeakerJson(String speakerJsonOffline) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("tts_offline_speaker_json", speakerJsonOffline);
        editor.apply();
    }

    /**
     * Status values passed in this code: 0 when the list is ready or already loaded, 1 when a
     * query failed or its reply didn't validate.
     */
    public interface InitCallback {
        void onInit(int status);
    }

    private static final class SpeakerProviderHolder {
        public static final SpeakerProvider INSTANCE = new SpeakerProvider();
    }

}
