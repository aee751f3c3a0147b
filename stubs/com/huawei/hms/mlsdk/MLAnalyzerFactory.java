package com.huawei.hms.mlsdk;

import com.huawei.hms.mlsdk.text.MLRemoteTextSetting;
import com.huawei.hms.mlsdk.text.MLTextAnalyzer;

/**
 * Stand-in for the HMS ML SDK's analyzer factory (not served).
 */
public class MLAnalyzerFactory {
    private static final MLAnalyzerFactory instance = new MLAnalyzerFactory();

    public static MLAnalyzerFactory getInstance() {
        return instance;
    }

    public MLTextAnalyzer getRemoteTextAnalyzer(MLRemoteTextSetting setting) {
        return new MLTextAnalyzer(setting);
    }

    /**
     * An analyzer for Chinese and English text.
     */
    public MLTextAnalyzer getRemoteTextAnalyzer() {
        return new MLTextAnalyzer(new MLRemoteTextSetting.Factory().create());
    }
}
