/*
 * Declares a package-private class with no fields or methods.
 */
package com.huawei.hms.mlsdk.langdetect.local;

class LocalDetectorPlaceholder {
}
