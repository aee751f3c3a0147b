/*
 * Declares an empty class whose only use here is AudioFrame's last constructor parameter.
 */
package com.huawei.hms.mlsdk.speech;

public class Placeholder {
}
