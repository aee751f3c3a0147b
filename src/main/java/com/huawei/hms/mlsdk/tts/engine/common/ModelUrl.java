/*
 * Holds one model entry: name, language, accuracy level, version, download address, signature,
 * source and size, each a plain String with its own getter and setter. The constructor fills only
 * name and version, so the other six fields stay null until their setters run, and toString then
 * prints them as the text null.
 */
package com.huawei.hms.mlsdk.tts.engine.common;

public class ModelUrl {
    public String modelName;

    public String language;

    public String modelAccuracyLevel;

    public String modelVersion;

    public String downloadUrl;

    public String signature;

    public String modelSource;

    /**
     * Size is kept as text, so a caller that needs a number has to parse it.
     */
    public String modelSize;

    /**
     * Both arguments are stored as given, with no null or empty check.
     */
    public ModelUrl(String modelName, String modelVersion) {
        this.modelName = modelName;
        this.modelVersion = modelVersion;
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

    @Override
    public String toString() {
        // Fields are printed in declaration order, each value in single quotes. With name a and
        // version 1 and nothing else set, the result begins ModelUrl{modelName='a',
        // language='null', modelAccuracyLevel='null', modelVersion='1' and ends with the other
        // four as 'null'.
        StringBuilder sb = new StringBuilder();
        sb.append("ModelUrl{modelName='");
        sb.append(this.modelName);
        sb.append('\'');
        sb.append(", language='");
        sb.append(this.language);
        sb.append('\'');
        sb.append(", modelAccuracyLevel='");
        sb.append(this.modelAccuracyLevel);
        sb.append('\'');
        sb.append(", modelVersion='");
        sb.append(this.modelVersion);
        sb.append('\'');
        sb.append(", downloadUrl='");
        sb.append(this.downloadUrl);
        sb.append('\'');
        sb.append(", signature='");
        sb.append(this.signature);
        sb.append('\'');
        sb.append(", modelSource='");
        sb.append(this.modelSource);
        sb.append('\'');
        sb.append(", modelSize='");
        sb.append(this.modelSize);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }
}
