package com.huawei.hms.mlsdk.translate.cloud.bo;

import java.util.List;

/**
 * The data of a cloud translation answer: a result for each text.
 */
public class RemoteTranslatedResultData {
    private List<RemoteTranslateResult> results;

    public List<RemoteTranslateResult> getResults() {
        return results;
    }
}
