/*
 * Turns a throwable from a network or parsing call into an ApiException that holds a numeric code
 * and the throwable's message, so callers can branch on a category instead of on exception types.
 */
package com.obtador.tools.net.Exception;

import android.net.ParseException;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

public class CustomException {

    /**
     * Codes start at 1000 and step by one: parse error 1001, network error 1002, HTTP error 1003.
     */
    public static final int UNKNOWN            = 1000;
    public static final int PARSE_ERROR        = UNKNOWN + 1;
    public static final int NETWORK_ERROR      = UNKNOWN + 2;
    public static final int HTTP_ERROR         = UNKNOWN + 3;

    public static ApiException handleException(Throwable e) {

        if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {

            return new ApiException(PARSE_ERROR,e.getMessage());

        } else if (e instanceof ConnectException) {

            return new ApiException(NETWORK_ERROR,e.getMessage());

        } else if (e instanceof UnknownHostException || e instanceof SocketTimeoutException) {

            return new ApiException(NETWORK_ERROR,e.getMessage());

        } else{
            // Any other throwable gets UNKNOWN, for example an IOException that is none of the
            // subtypes checked above.
            return new ApiException(UNKNOWN,e.getMessage());
        }

    }
}
