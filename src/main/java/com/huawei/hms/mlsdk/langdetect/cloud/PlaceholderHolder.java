/*
 * Declares an empty package-private class with no members of its own.
 */
package com.huawei.hms.mlsdk.langdetect.cloud;

class PlaceholderHolder {

}
