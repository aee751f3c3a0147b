package com.huawei.hms.mlsdk.langdetect.cloud.bo;

import java.util.List;

/**
 * The data of a cloud detection answer: a result for each text.
 */
public class RemoteDetectData {
    private List<RemoteDetectResult> results;

    public List<RemoteDetectResult> getResults() {
        return results;
    }
}
