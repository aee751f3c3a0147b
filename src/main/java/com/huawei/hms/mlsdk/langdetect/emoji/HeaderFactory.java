/*
 * Builds a fixed map of request headers from the MLApplication singleton when build is called.
 * getHeaders then returns that same map on every call.
 */
package com.huawei.hms.mlsdk.langdetect.emoji;

import com.huawei.hms.mlsdk.common.MLApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The headers of a language service request: app id, bearer token and package name.
 */
public class HeaderFactory {
    private final Map<String, String> headers;

    private HeaderFactory(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public static class Builder {
        public HeaderFactory build() {
            // Every value is read at build time, so a token that is set later needs a new build.
            MLApplication application = MLApplication.getInstance();
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("appId", application.getAppSetting().getAppId());
            String token = application.getAuthorizationToken();
            // A missing token still yields the header, as "Bearer " followed by nothing, so the
            // Authorization key is always present.
            headers.put("Authorization", "Bearer " + (token == null ? "" : token));
            headers.put("X-Package-Name", application.getAppSetting().getPackageName());
            return new HeaderFactory(headers);
        }
    }
}
