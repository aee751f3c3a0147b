/*
 * Holds the list of texts to detect; the setter stores the given list itself, without copying it.
 */
package com.huawei.hms.mlsdk.langdetect.cloud.bo;

import java.util.List;

/**
 * The body of POST v1/translation/language/detect.
 */
public class RemoteLangDetectRequest {
    private List<RemoteLangDetectReqContent> contents;

    public void setContents(List<RemoteLangDetectReqContent> contents) {
        this.contents = contents;
    }
}
