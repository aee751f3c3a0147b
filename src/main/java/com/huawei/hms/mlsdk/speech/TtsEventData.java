package com.huawei.hms.mlsdk.speech;

import android.os.Bundle;

/**
 * Plain holder for an event type, task id and optional extras. Nothing is validated.
 */
public class TtsEventData {
    public int eventType;
    public String taskId;
    public Bundle extras;
}
