package com.huawei.hms.mlsdk.langdetect.local;

import com.huawei.hms.common.internal.Objects;

/**
 * Set parameters for a local language detector.
 *
 */
public class MLLocalLangDetectorSetting {
    /**
     * Not range-checked on creation. A value outside 0 to 1 is rejected on each detection call
     * with code 5.
     */
    private float trustedThreshold;

    private MLLocalLangDetectorSetting(float threshold) {
        this.trustedThreshold = threshold;
    }

    /**
     * equals and hashCode both use only the threshold, which keeps them consistent as part of the
     * detector cache key.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof MLLocalLangDetectorSetting)) {
            return false;
        }
        MLLocalLangDetectorSetting other = (MLLocalLangDetectorSetting) obj;
        return Objects.equal(this.trustedThreshold, other.getTrustedThreshold());
    }

    /**
     * Return minimum clearance probability threshold of the optimal language
     * or the minimum clearance probability threshold of language detection probability.
     *
     * @return Minimum clearance probability threshold of the optimal language
     * or the minimum clearance probability threshold of language detection probability.
     */
    public float getTrustedThreshold() {
        return trustedThreshold;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(trustedThreshold);
    }

    /**
     * This class is a factory used to generate {@link MLLocalLangDetectorSetting}.
     *
     */
    public static class Factory {
        // 假定一：trustedThreshold 置信区间（0.0f~1.0f）
        // 假定二：默认是0.0f
        private float trustedThreshold = 0.0f;

        /**
         * This method is used to create {@link MLLocalLangDetectorSetting}.
         *
         * @return {@link MLLocalLangDetectorSetting}
         */
        public MLLocalLangDetectorSetting create() {
            // Each call returns a new object, but equal thresholds still map to the same cached
            // detector.
            return new MLLocalLangDetectorSetting(this.trustedThreshold);
        }

        /**
         * This method is used to set minimum clearance probability threshold of the optimal language
         * or the minimum clearance probability threshold of language detection probability.
         *
         * @param threshold probability threshold to be set.
         * @return {@link MLLocalLangDetectorSetting.Factory}
         */
        public Factory setTrustedThreshold(float threshold) {
            // SDK 层不检测前置
            this.trustedThreshold = threshold;
            return this;
        }
    }
}
