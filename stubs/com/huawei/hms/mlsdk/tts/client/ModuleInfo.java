package com.huawei.hms.mlsdk.tts.client;

/**
 * Stand-in for the HMS speech SDK (not served): a module of the phone's ML service app, its
 * creator class and the lowest app version that has it.
 */
public class ModuleInfo {
    private final String moduleName;
    private final String creatorName;
    private final int minApkVersion;

    public ModuleInfo(String moduleName, String creatorName, int minApkVersion) {
        this.moduleName = moduleName;
        this.creatorName = creatorName;
        this.minApkVersion = minApkVersion;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public int getMinApkVersion() {
        return minApkVersion;
    }
}
