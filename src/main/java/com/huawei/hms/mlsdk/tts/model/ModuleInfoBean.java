/*
 * Describes a module by its creator class name, framework, module name, minimum apk version and
 * LanguageInfo list. Together with LanguageInfo and SpeakerInfo it forms a module, language and
 * speaker tree of plain getters and setters.
 */
package com.huawei.hms.mlsdk.tts.model;

import java.util.List;

public class ModuleInfoBean {
    public String creatorClassName;

    public String framework;

    public String moduleName;

    /**
     * The only int field, so it reads 0 until setMinApkVersion is called, while the String and
     * list fields read null.
     */
    public int minApkVersion;

    public List<LanguageInfo> languages;

    public String getCreatorClassName() {
        return this.creatorClassName;
    }

    public String getFramework() {
        return this.framework;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this bean.
     */
    public List<LanguageInfo> getLanguages() {
        return this.languages;
    }

    public int getMinApkVersion() {
        return this.minApkVersion;
    }

    public String getModuleName() {
        return this.moduleName;
    }

    public void setCreatorClassName(String creatorClassName) {
        this.creatorClassName = creatorClassName;
    }

    public void setFramework(String framework) {
        this.framework = framework;
    }

    public void setLanguages(List<LanguageInfo> languages) {
        this.languages = languages;
    }

    public void setMinApkVersion(int minApkVersion) {
        this.minApkVersion = minApkVersion;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }
}
