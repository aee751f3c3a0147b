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

    public void postEvent(Context context, int type, BaseInfoGatherEvent event) {
        Log.i("HianalyticsLogProvider", event.getEventId() + " " + event.getApiName() + " " + event.getCustomizedData());
    }
}
