package com.huawei.hms.mlsdk.speech;

import android.os.Bundle;

/**
 * Plain holder for a sample position, task id and optional extras. Nothing is validated.
 */
public class TtsEventData {
    public int samplePosition;
    public String taskId;
    public Bundle extras;
}
