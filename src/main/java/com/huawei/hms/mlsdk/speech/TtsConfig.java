package com.huawei.hms.mlsdk.speech;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TtsConfig, used for tts config.
 */
public class TtsConfig implements TtsItem {
    /**
     * Voice for the synthesized text.
     */
    public String person = "zh-Hans-st-1";

    /**
     * Audio encoding format.
     */
    public int codec = 1;

    /**
     * Sampling rate of the audio.
     */
    public int sampleRate = 1;

    /**
     * Speed of the synthesized text.
     */
    public float speed;

    /**
     * Volume of the synthesized speech.
     */
    public float volume;

    /**
     * Pitch of the synthesized speech.
     */
    public float pitch;

    /**
     * Convert config into json.
     * Speed, pitch and volume are written as strings.
     *
     * @return json of config.
     * @throws JSONException json exception.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        // A null person becomes an empty string, because JSONObject.put with a null value removes
        // the key instead of writing it.
        obj.put("person", person != null ? person : "");
        obj.put("codec", codec);
        obj.put("sampleRate", sampleRate);
        // Unset floats default to 0.0 and are sent as "0.0". codec and sampleRate go out as ints,
        // unchanged.
        obj.put("speed", String.valueOf(speed));
        obj.put("volume", String.valueOf(volume));
        obj.put("pitch", String.valueOf(pitch));
        return obj;
    }

    @Override
    public String toString() {
        // Lists every field, including the voice, for logging.
        return "TtsConfig{"
                + "person=" + person
                + ", codec=" + codec
                + ", sampleRate=" + sampleRate
                + ", speed=" + speed
                + ", volume=" + volume
                + ", pitch=" + pitch
                + '}';
    }
}
