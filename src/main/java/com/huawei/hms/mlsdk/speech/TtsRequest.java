/*
 * Pairs a TtsInput with a TtsConfig and serializes them as the request body, nesting their JSON
 * under data and config.
 */
package com.huawei.hms.mlsdk.speech;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TtsRequest, used for tts request.
 */
public class TtsRequest implements TtsItem {
    public TtsInput ttsInput;

    public TtsConfig ttsConfig;

    public TtsRequest(TtsInput input, TtsConfig config) {
        ttsInput = input;
        ttsConfig = config;
    }

    /**
     * Convert request into json.
     *
     * @return json of request.
     * @throws JSONException json exception.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        // A missing part is written as an empty string rather than an object, so the key is still
        // present; toString likewise relies on each part's own toString.
        obj.put("data", ttsInput != null ? ttsInput.toJson() : "");
        obj.put("config", ttsConfig != null ? ttsConfig.toJson() : "");
        return obj;
    }

    @Override
    public String toString() {
        return "TtsRequest{"
                + "ttsInput=" + ttsInput
                + ", ttsConfig=" + ttsConfig
                + '}';
    }
}
