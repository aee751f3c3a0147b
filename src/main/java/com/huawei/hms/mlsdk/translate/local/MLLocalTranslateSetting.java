/*
 * Holds an on-device translator's source and target codes, made only through Factory since the
 * constructor is private; equality and hashing both use the two codes.
 */
package com.huawei.hms.mlsdk.translate.local;

import com.huawei.hms.common.internal.Objects;

/**
 * The languages of an on-device translator.
 */
public class MLLocalTranslateSetting {
    private final String sourceLangCode;
    private final String targetLangCode;

    private MLLocalTranslateSetting(String sourceLangCode, String targetLangCode) {
        this.sourceLangCode = sourceLangCode;
        this.targetLangCode = targetLangCode;
    }

    public String getSourceLangCode() {
        return sourceLangCode;
    }

    public String getTargetLangCode() {
        return targetLangCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof MLLocalTranslateSetting)) {
            return false;
        }
        MLLocalTranslateSetting other = (MLLocalTranslateSetting) obj;
        // Two settings made separately with the same codes count as equal, and with the matching
        // hashCode they can serve as map or set keys.
        return Objects.equal(sourceLangCode, other.sourceLangCode) && Objects.equal(targetLangCode, other.targetLangCode);
    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals, keeping the hashes of equal settings equal.
        return Objects.hashCode(sourceLangCode, targetLangCode);
    }

    public static class Factory {
        /**
         * Unlike the cloud setting's Factory, neither code has a default: an unset code stays null
         * in the created setting.
         */
        private String sourceLangCode;
        private String targetLangCode;

        public Factory setSourceLangCode(String sourceLangCode) {
            this.sourceLangCode = sourceLangCode;
            return this;
        }

        public Factory setTargetLangCode(String targetLangCode) {
            this.targetLangCode = targetLangCode;
            return this;
        }

        /**
         * Builds a new setting from the Factory's current values on each call.
         */
        public MLLocalTranslateSetting create() {
            return new MLLocalTranslateSetting(sourceLangCode, targetLangCode);
        }
    }
}
