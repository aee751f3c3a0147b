package com.huawei.hms.ml.language.common.base;

/**
 * Stand-in for the HMS language library (not served): the error JSON of the cloud services.
 */
public class RestErrorResponse {
    private String retCode;

    public String getRetCode() {
        return retCode;
    }
}
