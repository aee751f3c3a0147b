package com.huawei.hms.mlsdk.speech;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps public speaker names to engine voice ids. Read by SynthesisOptions.setVoiceName; unknown names
 * pass through unchanged.
 */
public class VoiceMap
{
    public static final Map<String, String> VOICE_MAP;

    static
    {
        Map<String, String> map = new HashMap<>();
        map.put("Female-en", "en-US-st-1");
        map.put("Female-zh", "zh-Hans-st-1");
        map.put("Male-en", "en-US-st-2");
        map.put("Male-zh", "zh-Hans-st-2");
        VOICE_MAP = Collections.unmodifiableMap(map);
    }
}
