/*
 * Describes one speaker: a description plus the same model fields that ModelUrl holds, namely
 * language, accuracy level, name, version, size, source, download address and signature, all plain
 * Strings with getters and setters.
 */
package com.huawei.hms.mlsdk.tts.model;

/**
 * There is no constructor, so every field starts null until its setter is called. Unlike ModelUrl,
 * the class has no toString of its own, so printing it shows the default Object form.
 */
public class SpeakerInfo {
    /**
     * The only field with no counterpart in ModelUrl.
     */
    public String description;

    public String language;

    public String modelAccuracyLevel;

    public String modelName;

    public String modelVersion;

    public String modelSize;

    public String modelSource;

    /**
     * Stored as given; nothing here checks that it is a valid address or that it matches the
     * signature.
     */
    public String downloadUrl;

    public String signature;

    public String getDescription() {
        return this.description;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public String getLanguage() {
        return this.language;
    }

    public String getModelAccuracyLevel() {
        return this.modelAccuracyLevel;
    }

    public String getModelName() {
        return this.modelName;
    }

    public String getModelSize() {
        return this.modelSize;
    }

    public String getModelSource() {
        return this.modelSource;
    }

    public String getModelVersion() {
        return this.modelVersion;
    }

    public String getSignature() {
        return this.signature;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setModelAccuracyLevel(String modelAccuracyLevel) {
        this.modelAccuracyLevel = modelAccuracyLevel;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setModelSize(String modelSize) {
        this.modelSize = modelSize;
    }

    public void setModelSource(String modelSource) {
        this.modelSource = modelSource;
    }

    public void setModelVersion(String modelVersion) {
        this.modelVersion = modelVersion;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
