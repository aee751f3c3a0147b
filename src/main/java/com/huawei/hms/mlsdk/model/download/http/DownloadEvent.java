/*
 * Builds the analytics event for one model download: timing, result, result detail and API name
 * are set from outside, and the overridden getters turn them into the fields the base event
 * gathers. getCustomizedData lays the outcome fields out as an ordered string map. getAppInfo
 * starts from the application bundle that MLApplication provides and adds one value read from the
 * host app's manifest metadata.
 */
package com.huawei.hms.mlsdk.model.download.http;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlkit.common.ha.event.BaseInfoGatherEvent;
import com.huawei.hms.mlsdk.common.MLApplication;

import java.util.LinkedHashMap;

public class DownloadEvent extends BaseInfoGatherEvent {
    public long startTime;
    public long endTime;
    public int costTime;
    public String result;
    public String resultDetail;
    public String apiName;

    @Override
    public String getModuleName() {
        return "MLKitDownload";
    }

    @Override
    public String getEventId() {
        return "107003";
    }

    @Override
    public String getModuleVersion() {
        return "2.0.4.301";
    }

    @Override
    public String getModelApkVersion() {
        return "";
    }

    @Override
    public LinkedHashMap<String, String> getCustomizedData() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // A zero timing field is sent as an empty string rather than "0", so an event whose times
        // were never set reports blanks; LinkedHashMap keeps the keys in this insertion order.
        map.put("startTime", startTime == 0 ? "" : String.valueOf(startTime));
        map.put("endTime", endTime == 0 ? "" : String.valueOf(endTime));
        map.put("costTime", costTime == 0 ? "" : String.valueOf(costTime));
        // result and resultDetail go in as they are, so they stay null if no reporter has set
        // them.
        map.put("result", result);
        map.put("resultDetail", resultDetail);
        return map;
    }

    @Override
    public String getApiName() {
        return apiName;
    }

    @Override
    public String getExtension(String key) {
        return "";
    }

    @Override
    public Bundle getAppInfo() {
        // The fallback is kept when getApplicationInfo throws NameNotFoundException; a value found
        // under the model-download metadata key is stored under the vision key in the returned
        // bundle.
        String defaultMetadataVersion = "defaultValue";
        try {
            PackageManager pm = MLApplication.getInstance().getAppContext().getPackageManager();
            Bundle metaData = pm.getApplicationInfo(
                MLApplication.getInstance().getAppContext().getPackageName(), PackageManager.GET_META_DATA).metaData;
            defaultMetadataVersion =
                metaData.getString("com.huawei.hms.client.service.name:ml-computer-model-download", "defaultValue");
        } catch (PackageManager.NameNotFoundException e) {
            SmartLog.e("AnalyticsEvent", "getMetadata PackageManager.NameNotFoundExp");
        }

        Bundle appInfo = MLApplication.getInstance().toBundle();
        appInfo.putString("com.huawei.hms.client.service.name:ml-computer-vision", defaultMetadataVersion);
        return appInfo;
    }
}
