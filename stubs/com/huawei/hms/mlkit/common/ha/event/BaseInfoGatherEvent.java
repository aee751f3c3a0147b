package com.huawei.hms.mlkit.common.ha.event;

import android.os.Bundle;

import java.util.LinkedHashMap;

/**
 * Stand-in for the HMS ML SDK's analytics event (not served): what an event tells.
 */
public abstract class BaseInfoGatherEvent {
    public abstract String getEventId();

    public abstract String getModuleName();

    public abstract String getModuleVersion();

    public abstract String getModelApkVersion();

    public abstract String getApiName();

    public abstract String getExtension(String key);

    public abstract Bundle getAppInfo();

    public abstract LinkedHashMap<String, String> getCustomizedData();
}
