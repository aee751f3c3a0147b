/*
 * Holds a detection response's return code, message and data payload; only the code and the data
 * have getters.
 */
package com.huawei.hms.mlsdk.langdetect.cloud.bo;

/**
 * This class defines remote detect results.
 *
 */
public class RemoteDetectResults {
    private String retCode;
    private String retMsg;
    private RemoteDetectData data;

    public RemoteDetectData getData() {
        return data;
    }

    public String getRetCode() {
        return retCode;
    }


}
