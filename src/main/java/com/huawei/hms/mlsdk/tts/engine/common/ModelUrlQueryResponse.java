/*
 * Carries a query result: a list of ModelUrl entries with a return code and message. Only the list
 * has a setter, so retCode and retMsg can be set only through their public fields.
 */
package com.huawei.hms.mlsdk.tts.engine.common;

import java.util.List;

public class ModelUrlQueryResponse {
    public List<ModelUrl> data;

    public String retCode;

    public String retMsg;

    public List<ModelUrl> getData() {
        return this.data;
    }

    public String getRetCode() {
        return this.retCode;
    }

    public String getRetMsg() {
        return this.retMsg;
    }

    public void setData(List<ModelUrl> data) {
        this.data = data;
    }
}
