/*
 * Pairs a language string with the SpeakerInfo entries under it. The list is stored and returned
 * as given, with no copy or null check.
 */
package com.huawei.hms.mlsdk.tts.model;

import java.util.List;

public class LanguageInfo {
    public String language;

    public List<SpeakerInfo> speakers;

    public String getLanguage() {
        return this.language;
    }

    public List<SpeakerInfo> getSpeakers() {
        return this.speakers;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setSpeakers(List<SpeakerInfo> speakers) {
        this.speakers = speakers;
    }
}
