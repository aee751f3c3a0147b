/*
 * Declares a package-private class with no fields or methods.
 */
package com.huawei.hms.mlsdk.langdetect.emoji;

class RemoteHelper {
}
