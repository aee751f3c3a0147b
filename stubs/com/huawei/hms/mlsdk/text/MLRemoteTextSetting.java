package com.huawei.hms.mlsdk.text;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the HMS ML SDK's cloud text recognition settings (not served): the languages to
 * read; the text density and border shape of the cloud service make no difference here.
 */
public class MLRemoteTextSetting {
    public static final int OCR_LOOSE_SCENE = 1;
    public static final String ARC = "ARC";
    private final List<String> languageList;

    private MLRemoteTextSetting(List<String> languageList) {
        this.languageList = languageList;
    }

    public List<String> getLanguageList() {
        return languageList;
    }

    public static class Factory {
        private List<String> languageList = Arrays.asList("zh", "en");

        public Factory setTextDensityScene(int scene) {
            return this;
        }

        public Factory setLanguageList(List<String> languageList) {
            this.languageList = languageList;
            return this;
        }

        public Factory setBorderType(String borderType) {
            return this;
        }

        public MLRemoteTextSetting create() {
            return new MLRemoteTextSetting(languageList);
        }
    }
}
