package com.huawei.hms.ml.language.common.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the HMS language library (not served): the codes of the Chinese variants.
 */
public final class LanguageCodeUtil {
    private static final Set<String> ZH = new HashSet<>(Arrays.asList("zh", "zh-CN", "zh-HK", "zh-TW", "zh-Hans", "zh-Hant"));

    public static Set<String> getZHSet() {
        return ZH;
    }
}
