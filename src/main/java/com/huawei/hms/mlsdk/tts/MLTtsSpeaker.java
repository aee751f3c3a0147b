/*
 * Value object describing one synthesis voice: its language, name, description and, optionally,
 * model size. Identity is language plus name only, and every getter returns a field as stored.
 */
package com.huawei.hms.mlsdk.tts;

import com.huawei.hms.mlsdk.speech.TextBuilder;

import java.util.Arrays;

public class MLTtsSpeaker {
    public String mLanguage;
    public String mModelSize;
    public String mName;
    public String mSpeakerDesc;

    public MLTtsSpeaker(String language, String name, String modelSize, String speakerDesc) {
        this.mLanguage = language;
        this.mName = name;
        this.mModelSize = modelSize;
        this.mSpeakerDesc = speakerDesc;
    }

    /**
     * Equal when language and name match exactly; description and model size are ignored, so two
     * entries differing only in description count as the same speaker. Both fields of this object
     * must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof MLTtsSpeaker)) {
            return false;
        }
        MLTtsSpeaker speaker = (MLTtsSpeaker) o;
        if (!this.mLanguage.equals(speaker.getLanguage()) || !this.mName.equals(speaker.getName())) {
            return false;
        }
        return true;
    }

    public String getLanguage() {
        return this.mLanguage;
    }

    public String getModelSize() {
        return this.mModelSize;
    }

    public String getName() {
        return this.mName;
    }

    public String getSpeakerDesc() {
        return this.mSpeakerDesc;
    }

    /**
     * Hashes the same two fields that equals compares, which keeps hash-based collections
     * consistent with equals.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{this.mLanguage, this.mName});
    }

    @Override
    public String toString() {
        StringBuilder sb = TextBuilder.newBuilder("MLTtsSpeaker{language='");
        sb = TextBuilder.appendValue(sb, this.mLanguage, '\'', ", mName='");
        sb = TextBuilder.appendValue(sb, this.mName, '\'', ", speakerDesc='");
        sb = TextBuilder.appendValue(sb, this.mSpeakerDesc, '\'', ", modelSize='");
        sb.append(this.mModelSize);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Leaves mModelSize null, which toString prints as null.
     */
    public MLTtsSpeaker(String language, String name, String speakerDesc) {
        this.mLanguage = language;
        this.mName = name;
        this.mSpeakerDesc = speakerDesc;
    }
}
