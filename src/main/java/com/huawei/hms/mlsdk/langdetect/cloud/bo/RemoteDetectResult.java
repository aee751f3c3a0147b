package com.huawei.hms.mlsdk.langdetect.cloud.bo;

import java.util.List;

/**
 * The languages detected in one text of a cloud request.
 */
public class RemoteDetectResult {
    private List<Language> languages;

    public List<Language> getLanguages() {
        return languages;
    }
}
