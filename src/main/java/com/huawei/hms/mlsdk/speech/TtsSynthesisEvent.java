/*
 * Carries one synthesis task's analytics data for BaseInfoGatherEvent. The getters return fixed
 * identity values, and TtsEventTracker fills the public fields. getCustomizedData flattens those
 * fields into strings when the event is posted.
 */
package com.huawei.hms.mlsdk.speech;

import android.os.Bundle;

import com.huawei.hms.mlkit.common.ha.event.BaseInfoGatherEvent;
import com.huawei.hms.mlsdk.common.MLApplication;

import java.util.LinkedHashMap;

/**
 * Tts Synthesis Event.
 */
public class TtsSynthesisEvent extends BaseInfoGatherEvent {
    @Override
    public String getEventId() {
        return "113001";
    }

    @Override
    public String getApiName() {
        return "";
    }

    @Override
    public String getExtension(String joinedString) {
        return "";
    }

    @Override
    public String getModuleName() {
        return "MLKitTts";
    }

    @Override
    public String getModuleVersion() {
        return "2.0.5.300";
    }

    @Override
    public String getModelApkVersion() {
        return "";
    }

    @Override
    public Bundle getAppInfo() {
        // Copies the ml-voice-tts service name under the ml-computer-vision key of the application
        // bundle.
        Bundle appInfo = MLApplication.getInstance().toBundle();
        appInfo.putString("com.huawei.hms.client.service.name:ml-computer-vision",
            appInfo.getString("com.huawei.hms.client.service.name:ml-voice-tts"));
        return appInfo;
    }

    // TTS
    public String ttsLanguage;

    public String voiceName;

    /**
     * Wall-clock milliseconds from System.currentTimeMillis, set by TtsEventTracker types 1 and 2
     * for this field and the next.
     */
    public long synthesisStartTime;

    public long synthesisEndTime;

    public int textLength;

    /**
     * Milliseconds from synthesisStartTime to first audio; postEvent sends the event only when
     * this is positive.
     */
    public int ttsFirstCost;

    public int ttsDownloadCost;

    public int sizeDownload;

    public boolean ttsSmoothly = true;

    /**
     * "0" for success and "1" for failure.
     */
    public String synthesisResult;

    public String resultDetail;

    @Override
    public LinkedHashMap<String, String> getCustomizedData() {
        // LinkedHashMap keeps this insertion order in the output. String fields never set are put
        // as null, numbers become their decimal text, and synthesisResult is written under the key
        // "result".
        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        data.put("ttsLanguage", ttsLanguage);
        data.put("voiceName", voiceName);
        data.put("synthesisStartTime", String.valueOf(synthesisStartTime));
        data.put("synthesisEndTime", String.valueOf(synthesisEndTime));
        data.put("textLength", String.valueOf(textLength));
        data.put("ttsFirstCost", String.valueOf(ttsFirstCost));

        data.put("ttsDownloadCost", String.valueOf(ttsDownloadCost));
        data.put("sizeDownload", String.valueOf(sizeDownload));

        data.put("ttsSmoothly", String.valueOf(ttsSmoothly));

        data.put("result", synthesisResult);
        data.put("resultDetail", resultDetail);

        return data;
    }
}
