/*
 * Returns the shared RemoteLangDetectInitializer singleton as an IInitializer, giving callers one
 * access point.
 */
package com.huawei.hms.mlsdk.langdetect.emoji;

import com.huawei.hms.mlsdk.dynamic.IInitializer;

public class RemoteInitializerProvider {
    public static IInitializer getInitializer() {
        return RemoteLangDetectInitializer.getInstance();
    }
}
