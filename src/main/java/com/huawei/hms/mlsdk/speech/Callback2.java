package com.huawei.hms.mlsdk.speech;

/**
 * Declares no methods; the nested Listener is empty too.
 */
public interface Callback2 {

    interface Listener {
    }
}
