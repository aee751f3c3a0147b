/*
 * Describes a downloadable offline voice model, identified by speaker name, for the generic
 * remote-model download framework it extends. Each instance carries its own config, download and
 * file manager strategy objects, which the framework obtains through the get...Strategy overrides.
 * It reports the lowercased speaker name as its model name. Instances come only from Factory,
 * because the constructor is private.
 */
package com.huawei.hms.mlsdk.tts;

import android.text.TextUtils;

import com.huawei.hms.mlsdk.model.download.MLRemoteModel;
import com.huawei.hms.mlsdk.model.download.strategy.ModelConfigManagerStrategy;
import com.huawei.hms.mlsdk.model.download.strategy.ModelDownloadStrategy;
import com.huawei.hms.mlsdk.model.download.strategy.ModelFileManagerStrategy;
import com.huawei.hms.mlsdk.tts.download.strategy.ConfigManager;
import com.huawei.hms.mlsdk.tts.download.strategy.DownloadManager;
import com.huawei.hms.mlsdk.tts.download.strategy.FileManager;

import java.util.Locale;
import java.util.Objects;

public class MLTtsLocalModel extends MLRemoteModel {
    public ModelConfigManagerStrategy modelConfigManagerStrategy = new ConfigManager();
    public ModelDownloadStrategy modelDownloadStrategy = new DownloadManager();
    public ModelFileManagerStrategy modelFileManagerStrategy = new FileManager();
    public String speakerName;

    public static class Factory {
        public String speakerName;

        public Factory(String speakerName) {
            this.speakerName = speakerName;
        }

        public MLTtsLocalModel create() {
            return new MLTtsLocalModel(this.speakerName);
        }
    }

    private MLTtsLocalModel(String speakerName) {
        this.speakerName = speakerName;
    }

    /**
     * Two models are equal when their speaker names match exactly, case included, even though
     * getModelName lowercases. A model with a null name equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof MLTtsLocalModel)) {
            return false;
        }
        MLTtsLocalModel model = (MLTtsLocalModel) o;
        String name = this.speakerName;
        if (name != null) {
            return TextUtils.equals(name, model.getSpeakerName());
        }
        return false;
    }

    @Override
    public ModelConfigManagerStrategy getConfigStrategy() {
        return this.modelConfigManagerStrategy;
    }

    @Override
    public ModelDownloadStrategy getDownloadStrategy() {
        return this.modelDownloadStrategy;
    }

    @Override
    public ModelFileManagerStrategy getFileStrategy() {
        return this.modelFileManagerStrategy;
    }

    /**
     * Lowercases with Locale.ENGLISH so the result does not depend on the device locale; for
     * example, "Voice-A" becomes "voice-a". speakerName must be non-null.
     */
    @Override
    public String getModelName() {
        return this.speakerName.toLowerCase(Locale.ENGLISH);
    }

    public String getSpeakerName() {
        return this.speakerName;
    }

    /**
     * Hashes only speakerName, matching equals; Objects.hashCode gives 0 for a null name.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(this.speakerName);
    }
}
