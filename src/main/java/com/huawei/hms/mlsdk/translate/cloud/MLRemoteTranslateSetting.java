/*
 * Holds a cloud translator's source and target language codes, made only through Factory because
 * the constructor is private; two settings are equal, and hash alike, when both codes match.
 */
package com.huawei.hms.mlsdk.translate.cloud;

import com.huawei.hms.common.internal.Objects;

/**
 * The languages of a cloud translator; the source may be "auto".
 */
public class MLRemoteTranslateSetting {
    private final String sourceLangCode;
    private final String targetLangCode;

    private MLRemoteTranslateSetting(String sourceLangCode, String targetLangCode) {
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
        if (!(obj instanceof MLRemoteTranslateSetting)) {
            return false;
        }
        MLRemoteTranslateSetting other = (MLRemoteTranslateSetting) obj;
        // Compares the codes field by field, so two settings built by separate Factory calls with
        // the same codes count as equal.
        return Objects.equal(sourceLangCode, other.sourceLangCode) && Objects.equal(targetLangCode, other.targetLangCode);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal settings always give equal hashes.
        return Objects.hashCode(sourceLangCode, targetLangCode);
    }

    public static class Factory {
        /**
         * A Factory whose source is never set yields "auto"; targetLangCode has no default and
         * stays null until setTargetLangCode is called.
         */
        private String sourceLangCode = "auto";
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
         * Each call builds a new setting from the Factory's current values, so one Factory can be
         * changed and reused between calls.
         */
        public MLRemoteTranslateSetting create() {
            return new MLRemoteTranslateSetting(sourceLangCode, targetLangCode);
        }
    }
}
