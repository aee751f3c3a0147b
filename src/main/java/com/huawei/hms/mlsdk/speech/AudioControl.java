/*
 * Declares an empty marker interface, implemented by AudioPlayer, with no methods to call.
 */
package com.huawei.hms.mlsdk.speech;

public interface AudioControl {
}
