/*
 * Carries the fields of one language-detection analytics event and exposes them through the
 * BaseInfoGatherEvent hooks. These give fixed module, API and event identifiers, an app-info
 * bundle built from the application and its manifest metadata, and an ordered map of the measured
 * values. HaEventAdapter fills the fields through the setters and reads the start time back to
 * compute the cost.
 */
package com.huawei.hms.mlsdk.langdetect.emoji;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlkit.common.ha.event.BaseInfoGatherEvent;
import com.huawei.hms.mlsdk.common.MLApplication;

import java.util.LinkedHashMap;

/**
 * Analytics event for language detection.
 *
 */
public class LangDetectHaEvent extends BaseInfoGatherEvent {
    private String language;

    /**
     * Start and end are epoch milliseconds when stamped by HaEventAdapter; 0 means the stamp was
     * never set.
     */
    private long startTime;

    private long endTime;

    private int charNum;

    private int costTime;

    /**
     * Holds "0" when detection succeeded and "1" when it failed, as mapped by HaEventAdapter.
     */
    private String result;

    private String resultDetail;

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setResultDetail(String resultDetail) {
        this.resultDetail = resultDetail;
    }

    @Override
    public String getModuleName() {
        return "MLKitTranslate";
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
    public String getEventId() {
        return "107002";
    }

    @Override
    public String getApiName() {
        return "MLKitTranslate-MLKitLangDetect";
    }

    @Override
    public String getExtension(String dataKey) {
        return "";
    }

    /**
     * Reads the service name from the app's manifest metadata, keeping "defaultValue" if the
     * package isn't found or the key is absent. It then adds that name and the API name to the
     * application's own bundle.
     */
    @Override
    public Bundle getAppInfo() {
        String serviceName = "defaultValue";

        try {
            ApplicationInfo metaDataInfo = MLApplication.getInstance().getAppContext()
                    .getPackageManager().getApplicationInfo(MLApplication.getInstance().getAppContext().getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle metaData = metaDataInfo.metaData;
            serviceName = metaData.getString("com.huawei.hms.client.service.name:mlkitlanguagedetect","defaultValue");
        } catch (PackageManager.NameNotFoundException e) {
            SmartLog.e("AnalyticsEvent", "getMetadata PackageManager.NameNotFoundExp");
        }

        Bundle bundle = MLApplication.getInstance().toBundle();
        bundle.putString("com.huawei.hms.client.service.name:ml-computer-vision", serviceName);
        bundle.putString("apiName", "MLKitTranslate-MLKitLangDetect");
        return bundle;
    }

    /**
     * Keys come out in insertion order: language, startTime, endTime, charNum, costTime, result,
     * resultDetail. Numeric fields still at 0 become empty strings, so a measured cost of 0 and an
     * unset cost look the same.
     */
    @Override
    public LinkedHashMap<String, String> getCustomizedData() {
        LinkedHashMap<String, String> customizedData = new LinkedHashMap<>();
        customizedData.put("language", this.language);
        customizedData.put("startTime", this.startTime == 0 ? "" : String.valueOf(this.startTime));
        customizedData.put("endTime", this.endTime == 0 ? "" : String.valueOf(this.endTime));
        customizedData.put("charNum", this.charNum == 0 ? "" : String.valueOf(this.charNum));
        customizedData.put("costTime", this.costTime == 0 ? "" : String.valueOf(this.costTime));
        customizedData.put("result", result);
        customizedData.put("resultDetail", this.resultDetail);

        return customizedData;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setCostTime(int costTime) {
        this.costTime = costTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setCharNum(int charNum) {
        this.charNum = charNum;
    }
}
