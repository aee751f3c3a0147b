package com.huawei.hms.mlkit.langdetect;

import android.os.Bundle;

import com.huawei.hms.feature.dynamic.IObjectWrapper;
import com.huawei.hms.ml.language.common.langdetect.IRemoteLangDetectCreator;
import com.huawei.hms.ml.language.common.langdetect.IRemoteLangDetectDelegate;
import com.huawei.hms.ml.language.common.langdetect.LangDetectFrameParcel;
import com.huawei.hms.ml.language.common.langdetect.LangDetectOptionsParcel;
import com.huawei.hms.ml.language.common.langdetect.LangDetectParcel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.ScriptDetector;

/**
 * Stand-in for the language detection module of the phone's ML service app (a host that this
 * machine lacks): its creator, loaded by name as the module loader does, hands out detectors
 * that detect by the scripts of the letters (ScriptDetector), in-process.
 */
public class Creator extends IRemoteLangDetectCreator.Stub {
    @Override
    public IRemoteLangDetectDelegate newRemoteLangDetectDelegate() {
        return new IRemoteLangDetectDelegate.Stub() {
            @Override
            public int initial(IObjectWrapper context, LangDetectOptionsParcel options) {
                return 0;
            }

            @Override
            public List<LangDetectParcel> detect(Bundle appSettings, LangDetectFrameParcel frame, LangDetectOptionsParcel options) {
                List<LangDetectParcel> result = new ArrayList<>();
                for (Map.Entry<String, Float> language : ScriptDetector.detect(frame.text).entrySet()) {
                    if (result.size() < frame.maxResults && language.getValue() >= options.threshold) {
                        result.add(new LangDetectParcel(language.getKey(), language.getValue()));
                    }
                }
                return result;
            }

            @Override
            public int destroy() {
                return 0;
            }
        };
    }
}
