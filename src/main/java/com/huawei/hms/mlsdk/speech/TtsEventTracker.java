/*
 * Collects one analytics event per synthesis task and posts it through HianalyticsLogProvider.
 * SingletonHolder supplies the shared instance, and every call is ignored while enabled is false.
 * The expected order is startEvent to create the task's event, then updateEvent calls to fill its
 * fields, then postEvent. postEvent sends the event only once a first-audio cost has been
 * recorded.
 */
package com.huawei.hms.mlsdk.speech;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.mlkit.common.ha.HianalyticsLogProvider;
import com.huawei.hms.mlsdk.common.MLApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracking Tts Event.
 */
public class TtsEventTracker {

    /**
     * Off by default; nothing is recorded or posted until it is set to true.
     */
    public boolean enabled = false;

    /**
     * Keyed by task id. updateEvent ignores ids with no entry, so startEvent must come first.
     */
    public Map<String, TtsSynthesisEvent> events = new HashMap<>();

    /**
     * Holds the shared tracker instance.
     */
    public static class SingletonHolder {
        public static final TtsEventTracker INSTANCE = new TtsEventTracker();
    }

    public void startEvent(String taskId) {
        if (!TextUtils.isEmpty(taskId)) {
            if (enabled) {
                TtsSynthesisEvent event = new TtsSynthesisEvent();
                // A repeated startEvent for the same task id replaces the earlier event and its
                // data.
                events.put(taskId, event);
            }
        }
    }

    public void postEvent(String taskId) {
        if (!TextUtils.isEmpty(taskId)) {
            if (enabled) {
                // ttsFirstCost stays 0 until updateEvent type 3 stores a positive value, so tasks
                // that never reached first audio are not posted.
                if (events.containsKey(taskId) && (events.get(taskId) != null)
                    && events.get(taskId).ttsFirstCost > 0) {
                    TtsLog.logInfo("HaAdapter", "Post Event [" + taskId + ']');
                    HianalyticsLogProvider.getInstance().postEvent(MLApplication.getInstance().getAppContext(), 1,
                        events.get(taskId));
                }
            }
        }
    }

    /**
     * Updates the field of the task's event selected by type.
     */
    public void updateEvent(String taskId, int type, Bundle data) {
        if (!TextUtils.isEmpty(taskId)) {
            if (enabled) {
                if (events.containsKey(taskId)) {
                    TtsSynthesisEvent event = events.get(taskId);
                    // Type codes: 0 is language, voice and text length; 1 is start time; 2 is end
                    // time; 3 is first cost; 4 is download size; 5 is result; 6 is error message.
                    // Any other value does nothing.
                    switch (type) {
                        case 0:
                            event.ttsLanguage = data.getString("language");
                            String voiceName = data.getString("voiceName");
                            // Known voice names are replaced with their VoiceMap value, and
                            // unknown ones are stored as given.
                            if (VoiceMap.VOICE_MAP.containsKey(voiceName)) {
                                event.voiceName = VoiceMap.VOICE_MAP.get(voiceName);
                            } else {
                                event.voiceName = voiceName;
                            }
                            event.textLength = data.getInt("textLen");
                            break;
                        case 1:
                            event.synthesisStartTime = System.currentTimeMillis();
                            break;
                        case 2:
                            event.synthesisEndTime = System.currentTimeMillis();
                            break;
                        case 3:
                            // Milliseconds since type 1 set synthesisStartTime, so type 1 must run
                            // first. For example, 350 ms after the start this stores 350, which
                            // lets postEvent send the event.
                            event.ttsFirstCost = (int)
                                (System.currentTimeMillis() - event.synthesisStartTime);
                            break;
                        case 4:
                            event.sizeDownload = data.getInt("downloadSize");
                            break;
                        case 5:
                            // Success is stored as "0" and failure as "1".
                            event.synthesisResult = data.getBoolean("result") ? "0" : "1";
                            break;
                        case 6:
                            event.resultDetail = data.getString("errMsg");
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

}
