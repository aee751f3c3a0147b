/*
 * Marker interface with no members, implemented by SynthesisEngine.
 */
package com.huawei.hms.mlsdk.speech;

public interface SynthesisEngineContract
{
}
