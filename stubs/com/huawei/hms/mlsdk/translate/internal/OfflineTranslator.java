package com.huawei.hms.mlsdk.translate.internal;

import com.huawei.hms.mlsdk.common.MLApplication;
import com.huawei.hms.mlsdk.common.MLException;
import com.huawei.hms.mlsdk.model.download.MLLocalModelManager;
import com.huawei.hms.mlsdk.translate.local.MLLocalTranslatorModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import standin.Glossary;

/**
 * Stand-in for the on-device translation of the phone's ML service app (a host this machine
 * lacks): it translates with the glossary in the model that the model manager downloaded (the
 * model at modelPath, or for the Chinese pairs that the engine's built-in model serves, the
 * downloaded Chinese model).
 */
public class OfflineTranslator {
    private final String source;
    private final String target;
    private final String modelPath;
    private final String text;

    public OfflineTranslator(MLApplication application, String source, String target, String modelPath,
                             String modelName, String text) {
        this.source = source;
        this.target = target;
        this.modelPath = modelPath;
        this.text = text;
    }

    public String translate() throws MLException, IOException {
        File model = modelPath.isEmpty()
                ? MLLocalModelManager.getInstance().getSyncRecentModelFile(new MLLocalTranslatorModel.Factory("zh").create())
                : new File(modelPath);
        File glossary = model.isDirectory() ? new File(model, "glossary.tsv") : model;
        try (InputStream in = new FileInputStream(glossary)) {
            return new Glossary(in).translate(text, source, target);
        }
    }
}
