/*
 * Pairs a model name with one chosen ModelUrl: parseModelUrls makes one per distinct name and
 * replaces modelUrl when a later entry has a higher version.
 */
package com.huawei.hms.mlsdk.speech;

import com.huawei.hms.mlsdk.tts.engine.common.ModelUrl;

public class SpeakerModelInfo {
    public String modelName;

    public ModelUrl modelUrl;

    /**
     * Setter method of modelUrl
     *
     * @param modelUrl Transferred modelUrl
     */
    public void setModelUrl(ModelUrl modelUrl) {
        this.modelUrl = modelUrl;
    }

    @Override
    public String toString() {
        return TextBuilder.appendParts(TextBuilder.newBuilder("SpeakerModelInfo{modelName='"), modelName, '\'', ", modelUrl=")
                .append(modelUrl).append('}').toString();
    }
}
