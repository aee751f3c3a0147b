/*
 * Holds text-to-speech settings (synthesis mode, speaker, speed, volume and language) as a mutable
 * object with chainable setters. It can also merge another config's set values into itself through
 * attach. A new instance starts in "online" mode with a null speaker and language and zero speed
 * and volume. Those null or zero values are exactly what attach treats as unset.
 */
package com.huawei.hms.mlsdk.tts;

import com.huawei.hms.mlsdk.speech.TextBuilder;

public class MLTtsConfig {
    public String language;

    public String person;

    public float speed;

    public String synthesizeMode;

    public float volume;

    public MLTtsConfig() {
        this.synthesizeMode = "online";
        this.person = null;
        this.speed = 0.0f;
        this.volume = 0.0f;
        this.language = null;
    }

    /**
     * Copies over only fields that carry a value: a non-null mode, speaker or language, and a
     * non-zero speed or volume. A speed of 0 in config leaves this speed as it was; for example,
     * this speed 1.5 attached with speed 0 stays 1.5. A null config changes nothing, and this is
     * returned for chaining.
     */
    public MLTtsConfig attach(MLTtsConfig config) {
        if (config == null) {
            return this;
        }
        if (config.getSynthesizeMode() != null) {
            this.synthesizeMode = config.getSynthesizeMode();
        }
        if (config.getPerson() != null) {
            this.person = config.getPerson();
        }
        if (config.getVolume() != 0.0f) {
            this.volume = config.getVolume();
        }
        if (config.getSpeed() != 0.0f) {
            this.speed = config.getSpeed();
        }
        if (config.getLanguage() != null) {
            this.language = config.getLanguage();
        }
        return this;
    }

    public String getLanguage() {
        return this.language;
    }

    public String getPerson() {
        return this.person;
    }

    public float getSpeed() {
        return this.speed;
    }

    public String getSynthesizeMode() {
        return this.synthesizeMode;
    }

    public float getVolume() {
        return this.volume;
    }

    public MLTtsConfig setLanguage(String language) {
        this.language = language;
        return this;
    }

    public MLTtsConfig setPerson(String person) {
        this.person = person;
        return this;
    }

    public MLTtsConfig setSpeed(float speed) {
        this.speed = speed;
        return this;
    }

    public MLTtsConfig setSynthesizeMode(String synthesizeMode) {
        this.synthesizeMode = synthesizeMode;
        return this;
    }

    public MLTtsConfig setVolume(float volume) {
        this.volume = volume;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = TextBuilder.newBuilder("MLTtsConfig{synthesizeMode=");
        sb.append(this.synthesizeMode);
        sb.append(",person='");
        sb = TextBuilder.appendValue(sb, this.person, '\'', ", speed=");
        sb.append(this.speed);
        sb.append(", volume=");
        sb.append(this.volume);
        sb.append(", language='");
        sb.append(this.language);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }
}
