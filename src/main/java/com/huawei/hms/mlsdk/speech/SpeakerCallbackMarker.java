/*
 * Declares no methods; implementers gain only this type.
 */
package com.huawei.hms.mlsdk.speech;

public interface SpeakerCallbackMarker {
}
