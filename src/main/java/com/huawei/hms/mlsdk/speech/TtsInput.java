/*
 * Holds the text and language to synthesize and serializes them as the request's data object.
 */
package com.huawei.hms.mlsdk.speech;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TtsInput, used for tts input.
 */
public class TtsInput implements TtsItem {
    public String text;
    public String language;

    public TtsInput(String text, String language) {
        this.text = text;
        this.language = language;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        // Null fields become empty strings, so both keys are always present in the JSON.
        obj.put("text", text != null ? text : "");
        obj.put("language", language != null ? language : "");
        return obj;
    }

    @Override
    public String toString() {
        return "TtsInput{"
                + "text='" + text + '\''
                + ", language='" + language + '\''
                + '}';
    }
}
