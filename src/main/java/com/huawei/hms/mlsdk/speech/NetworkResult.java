package com.huawei.hms.mlsdk.speech;

import okhttp3.Response;

/**
 * Result of a synthesis request: the response, or an error code and message
 */
public class NetworkResult {
    public Response response = null;

    /**
     * 0 when no error was recorded. executeRequest sets 1 to 4.
     */
    public int errorCode;

    public String errorMessage;
}
