/*
 * Resolves on-device TTS models from the bundled asset tts_sdk_model_config.json, whose
 * modelModules array lists each framework with its languages and speakers. A framework counts as
 * installed when the app's manifest meta-data holds a non-empty value under its service-name key.
 * createTtsDelegate combines these two sources to build a ModuleInfo and get an engine from
 * ModuleRegistry. Every lookup re-reads and re-parses the asset, and nothing is cached here. The
 * JSON helpers log failures and return null or an empty string instead of throwing.
 */
package com.huawei.hms.mlsdk.speech;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlsdk.common.MLApplication;
import com.huawei.hms.mlsdk.tts.client.ModuleInfo;
import com.huawei.hms.mlsdk.tts.model.LanguageInfo;
import com.huawei.hms.mlsdk.tts.model.ModuleInfoBean;
import com.huawei.hms.mlsdk.tts.model.SpeakerInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteTtsUtil {
    /**
     * Returns null for a null object, a null or empty field name, an absent field, or a value that
     * is not an array.
     */
    public static JSONArray getJsonArray(JSONObject object, String fieldName) {
        if (object == null || TextUtils.isEmpty(fieldName)) {
            return null;
        } else {
            try {
                if (object.has(fieldName)) {
                    return object.getJSONArray(fieldName);
                }
            } catch (JSONException e) {
                TtsLog.logError("JsonUtil", "GetJsonArray JSONException" + " fieldName=" + fieldName);
                return null;
            }
        }
        return null;
    }

    public static String getJsonString(JSONObject object, String fieldName) {
        // Gives "" for a null object or field name, an absent field, or a JSONException.
        try {
            return (object == null || fieldName == null) || !object.has(fieldName) ? ""
                    : object.getString(fieldName);
        } catch (JSONException e) {
            TtsLog.logError("JsonUtil", "getJsonFiled failed.JSONException");
            return "";
        }
    }

    /**
     * Returns null when the text is not a JSON array, for example "{}".
     */
    public static JSONArray parseJsonArray(String json) {
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            TtsLog.logError("JsonUtil", "parseJson failed.JSONException");
            return null;
        }
    }

    /**
     * Static and synchronized on the class, so it never runs at the same time as
     * getSpeakersByAccuracyLevel.
     */
    public static synchronized RemoteTtsEngine createTtsDelegate(String speakerName) throws RuntimeException {
        String remoteEngineCreatorClassName;
        RemoteTtsEngine ttsEngine;
        Context lContext = MLApplication.getInstance().getAppContext();
        List<ModuleInfoBean> moduleInfos = loadModuleInfos();
        List<String> speakerInfoList = collectModelNames(moduleInfos);
        String listStr = new Gson().toJson(speakerInfoList);
        TtsLog.logDebug("RemoteOnDeviceUtil", "support speakers list==" + listStr);
        ModuleInfoBean module = null;
        // First pass, only when speakerName is a listed model name: take the first module whose
        // framework text appears inside the name and whose framework is installed according to the
        // meta-data.
        if (speakerInfoList.contains(speakerName)) {
            for (ModuleInfoBean candidate : moduleInfos) {
                if (speakerName.contains(candidate.getFramework())) {
                    if (!TextUtils.isEmpty(readMetaData(lContext, "com.huawei.hms.client.service.name:"
                            + "ml-computer-voice-tts-model-" + candidate.getFramework()))) {
                        module = candidate;
                        break;
                    }
                }
            }
        }

        // The fallback ignores installation: after re-reading the config, the first module whose
        // framework occurs in speakerName wins. An empty framework matches any name, so such a
        // module listed ahead of the others leads to a null engine.
        if (module == null) {
            List<ModuleInfoBean> moduleList = loadModuleInfos();
            Iterator<ModuleInfoBean> it = moduleList.iterator();
            while (it.hasNext()) {
                ModuleInfoBean candidate = it.next();
                if (speakerName.contains(candidate.getFramework())) {
                    module = candidate;
                    break;
                }
            }
        }
        // No module whose framework appears in the speaker name gives a null engine.
        if (module != null && !TextUtils.isEmpty(module.getFramework())) {
            // For a framework "abc", the creator is com.huawei.hms.mlkit.tts.abc.TtsCreator and
            // the module name is huawei_module_mlkit_tts_abc; minAPKVersion is a fixed value
            // passed along unchanged.
            remoteEngineCreatorClassName = "com.huawei.hms.mlkit.tts." + module.getFramework() + ".TtsCreator";
            TtsLog.logDebug("RemoteOnDeviceUtil", "creatorClassName==" + remoteEngineCreatorClassName);
            String ttsModule = "huawei_module_mlkit_tts_" + module.getFramework();
            TtsLog.logDebug("RemoteOnDeviceUtil", "moduleName==" + ttsModule);
            int minAPKVersion = 10002300;
            TtsLog.logDebug("RemoteOnDeviceUtil", "minApkVersion==" + minAPKVersion);
            ModuleInfo moduleInfo = new ModuleInfo(ttsModule, remoteEngineCreatorClassName, minAPKVersion);
            ttsEngine = ModuleRegistry.getOrCreate(moduleInfo);
        } else {
            ttsEngine = null;
        }
        return ttsEngine;
    }

    /**
     * Returns null when the text is not a JSON object.
     */
    public static JSONObject parseJsonObject(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            TtsLog.logError("JsonUtil", "parseJson failed.JSONException");
            return null;
        }
    }

    public static synchronized List<SpeakerInfo> getSpeakersByAccuracyLevel(String accuracyLevel) {

        List<SpeakerInfo> result = new ArrayList<>();
        // getInstalledFrameworks loads the config itself, so the asset is read twice per call.
        List<String> installedApk = getInstalledFrameworks();
        List<ModuleInfoBean> moduleInfos = loadModuleInfos();
        // Results follow installed-framework order, then module, language and speaker order. A
        // module with no languages, or a language with a null speaker list, adds nothing, and the
        // accuracy level must match as an exact, case-sensitive string.
        for (String apk : installedApk) {
            for (ModuleInfoBean module : moduleInfos) {
                if (apk.equals(module.getFramework())) {
                    List<LanguageInfo> languageInfos = module.getLanguages();
                    if (languageInfos == null || languageInfos.size() <= 0) {
                        continue;
                    }
                    for (LanguageInfo languageInfo : languageInfos) {
                        List<SpeakerInfo> speakerInfoList = languageInfo.getSpeakers();
                        if (speakerInfoList == null) {
                            continue;
                        }
                        for (SpeakerInfo speakerInfo : speakerInfoList) {
                            if (speakerInfo.getModelAccuracyLevel().equals(accuracyLevel)) {
                                result.add(speakerInfo);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    public static int getCompatLevel(String speakerName) {
        // Offline speaker names always get 9; any other name gets 2 below API 23 (Android 6.0) and
        // 9 from there on.
        if (SpeakerProvider.getInstance().offlineSpeakerNames.contains(speakerName)) {
            return 9;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 2;
        }
        return 9;
    }

    public static List<ModuleInfoBean> loadModuleInfos() {
        Context appContext = MLApplication.getInstance().getAppContext();
        StringBuilder fileDetail = new StringBuilder();
        InputStreamReader streamReader = null;
        BufferedReader bufferedReader = null;
        try {
            // readLine drops line terminators, so the lines are joined with nothing between them
            // before parsing.
            streamReader = new InputStreamReader(appContext.getAssets().open("tts_sdk_model_config.json"),
                    StandardCharsets.UTF_8);
            bufferedReader = new BufferedReader(streamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                fileDetail.append(line);
            }
        } catch (IOException e) {
            // If the asset cannot be opened, the text stays empty, the parse below throws
            // JSONException, and an empty list is returned.
            SmartLog.e("FileUtils", "file read failed:" + e.getMessage());
        } finally {
            if (streamReader != null) {
                try {
                    streamReader.close();
                } catch (IOException e) {
                    IoExceptionLogger.logException(e, new StringBuilder("readFile close stream failed: "),
                            "FileUtils");
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    IoExceptionLogger.logException(e, new StringBuilder("readFile close stream failed: "),
                            "FileUtils");
                }
            }
        }
        SmartLog.d("FileUtils", fileDetail.toString());
        String result = fileDetail.toString().trim();
        List<ModuleInfoBean> ttsInfo = new ArrayList<>();
        // Only JSONException is caught: a missing modelModules key yields an empty list, while
        // exceptions raised by Gson propagate to the caller.
        try {
            JSONObject baseInfo = new JSONObject(result);
            JSONArray modules = baseInfo.getJSONArray("modelModules");
            ttsInfo = new Gson().fromJson(modules.toString(), new ModuleInfoListType().getType());
        } catch (JSONException e) {
            TtsLog.logError("RemoteOnDeviceUtil", e.getMessage());
        }
        return ttsInfo;
    }

    public static List<String> getInstalledFrameworks() {
        List<String> frameworks = new ArrayList<>();
        Context lContext = MLApplication.getInstance().getAppContext();
        List<ModuleInfoBean> moduleInfos = loadModuleInfos();
        // Frameworks are returned in config order, and a module listed twice adds its framework
        // twice.
        if (moduleInfos != null && moduleInfos.size() > 0) {
            for (ModuleInfoBean module : moduleInfos) {
                if (!TextUtils.isEmpty(readMetaData(lContext, "com.huawei.hms.client.service.name:"
                        + "ml-computer-voice-tts-model-" + module.getFramework()))) {
                    frameworks.add(module.getFramework());
                    TtsLog.logInfo("RemoteOnDeviceUtil",
                            "Invoke the algorithm APK of the " + module.getFramework());
                }
            }
        }
        return frameworks;
    }

    /**
     * Yields "" when the package lookup fails, the app has no meta-data, or the key is absent.
     */
    public static String readMetaData(Context context, String metaDataKey) {
        ApplicationInfo appInfo;
        String data = "";
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                data = appInfo.metaData.getString(metaDataKey, "");
            } else {
                TtsLog.logInfo("RemoteOnDeviceUtil", "appInfo is null or appInfo metaData is null");
            }
        } catch (PackageManager.NameNotFoundException exception) {
            TtsLog.logError("RemoteOnDeviceUtil",
                    "PackageManager.NameNotFoundException = " + exception.getMessage());
        }
        return data;
    }

    /**
     * Flattens every speaker's model name in module, language and speaker order, skipping null or
     * empty lists and keeping duplicates.
     */
    public static List<String> collectModelNames(List<ModuleInfoBean> infos) {
        List<String> modelNameList = new ArrayList<>();
        for (ModuleInfoBean moduleInfo : infos) {
            List<LanguageInfo> languageInfos = moduleInfo.getLanguages();
            if (languageInfos == null || languageInfos.size() <= 0) {
                continue;
            }
            for (LanguageInfo languageInfo : languageInfos) {
                List<SpeakerInfo> speakerInfoList = languageInfo.getSpeakers();
                if (speakerInfoList == null || speakerInfoList.size() <= 0) {
                    continue;
                }
                for (SpeakerInfo speakerInfo : speakerInfoList) {
                    modelNameList.add(speakerInfo.getModelName());
                }
            }
        }
        return modelNameList;
    }
}
