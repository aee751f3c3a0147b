package com.huawei.hms.mlsdk.speech;

/**
 * Told by a synthesis engine what it does; EngineEventHandler hands it to the controller.
 */
public interface EngineListener {
}
