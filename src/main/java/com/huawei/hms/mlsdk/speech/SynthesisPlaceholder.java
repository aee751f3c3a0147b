/*
 * Empty class with no members; HttpClientHelper's constructor takes one and ignores it.
 */
package com.huawei.hms.mlsdk.speech;

public class SynthesisPlaceholder {
}
