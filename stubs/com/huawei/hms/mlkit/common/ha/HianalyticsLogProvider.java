package com.huawei.hms.mlkit.common.ha;

import android.content.Context;
import android.util.Log;

import com.huawei.hms.mlkit.common.ha.event.BaseInfoGatherEvent;

/**
 * Stand-in for the HMS analytics reporter (an analytics service, not served): events are only
 * written to the Android log.
 */
public class HianalyticsLogProvider {
    private static final HianalyticsLogProvider instance = new HianalyticsLogProvider();

    public static HianalyticsLogProvider getInstance() {
        return instance;
    }

    /**
     * Whether the app turned the SDK's analytics off; the stand-in never reports anywhere.
     */
    public boolean sdkForbiddenHiLog(Context context) {
        return true;
    }

    public void initTimer(String module) {
    }

    public void reportAndCancelTimer(String module) {
    }

    public void postEvent(Context context, int type, BaseInfoGatherEvent event) {
        Log.i("HianalyticsLogProvider", event.getEventId() + " " + event.getApiName() + " " + event.getCustomizedData());
    }
}
