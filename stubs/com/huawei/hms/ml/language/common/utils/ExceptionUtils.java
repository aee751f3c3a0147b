package com.huawei.hms.ml.language.common.utils;

import com.huawei.hms.mlsdk.common.MLException;

/**
 * Stand-in for the HMS language library (not served): any failure as an MLException; one that
 * is already kept, a wrong argument as code 5, anything else as code 2.
 */
public final class ExceptionUtils {
    public static MLException getMlException(Exception e) {
        if (e instanceof MLException) {
            return (MLException) e;
        }
        return new MLException(e.getMessage(), e instanceof IllegalArgumentException ? 5 : 2);
    }
}
