/*
 * Keeps analytics events by id in one process-wide instance. createEvent registers a fresh
 * LangDetectHaEvent, updateEvent fills its fields by a numeric key, and postEvent hands it to the
 * analytics log provider. Empty ids are ignored everywhere, and updates or posts for an id that
 * was never created do nothing.
 */
package com.huawei.hms.mlsdk.langdetect.emoji;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlkit.common.ha.HianalyticsLogProvider;
import com.huawei.hms.mlsdk.common.MLApplication;

import java.util.HashMap;
import java.util.Map;

public class HaEventAdapter {
    private static class InstanceHolder {
        private static final HaEventAdapter instance = new HaEventAdapter();
    }

    public static HaEventAdapter getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Entries are never removed here. Creating an existing id replaces the earlier event, and
     * posting leaves the event in place, so a second post resends the same fields.
     */
    private Map<String, LangDetectHaEvent> events = new HashMap<>();

    public void postEvent(String eventId) {
        if(TextUtils.isEmpty(eventId)) {
            return;
        }
        if(events.containsKey(eventId)) {
            SmartLog.i("TranslateHaAdapter", "Post Event [" + eventId + "]");
            HianalyticsLogProvider.getInstance().postEvent(MLApplication.getInstance().getAppContext(), 1, events.get(eventId));
        }
    }

    public void createEvent(String eventId) {
        if(TextUtils.isEmpty(eventId)) {
            return;
        }

        LangDetectHaEvent haEvent = new LangDetectHaEvent();
        events.put(eventId, haEvent);
    }

    /**
     * Key 0 copies language and charNum from the bundle, 1 and 2 stamp the start and end times,
     * and 3 stores the time since the start stamp. Key 4 maps result true to "0" and false to "1",
     * and key 5 copies errMsg; any other key does nothing. Only keys 0, 4 and 5 read value.
     */
    public void updateEvent(String eventId, int key, Bundle value) {
        if(TextUtils.isEmpty(eventId)) {
            return;
        }

        if(!events.containsKey(eventId)) {
            return;
        }

        LangDetectHaEvent haEvent = events.get(eventId);

        switch (key) {
            case 0:
                haEvent.setLanguage(value.getString("language"));
                haEvent.setCharNum(value.getInt("charNum"));
                break;
            case 1:
                haEvent.setStartTime(System.currentTimeMillis());
                break;
            case 2:
                haEvent.setEndTime(System.currentTimeMillis());
                break;
            case 3:
                // For example, a start stamp of 1000 ms and a current time of 1250 ms give a cost
                // of 250.
                int costTime = (int) (System.currentTimeMillis() - haEvent.getStartTime());
                haEvent.setCostTime(costTime);
                break;
            case 4:
                haEvent.setResult(value.getBoolean("result") ? "0" : "1");
                break;
            case 5:
                haEvent.setResultDetail(value.getString("errMsg"));
                break;
            default: break;
        }
    }

}
