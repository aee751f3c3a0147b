package com.huawei.hms.ml.grs;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the HMS service-address lookup (not served): the ML services' base URL comes from
 * the setting tools.ml.url, by default the stand-in ML server on this machine.
 */
public final class GrsUtils {
    public static List<String> getUrls(Context context, boolean isTts) {
        return Collections.singletonList(System.getProperty("tools.ml.url", "http://127.0.0.1:8090"));
    }

    /**
     * The addresses with the https scheme where they have none.
     */
    public static List<String> addHttpsHeaders(List<String> urls) {
        List<String> result = new ArrayList<>();
        for (String url : urls) {
            result.add(url.contains("://") ? url : "https://" + url);
        }
        return result;
    }
}
