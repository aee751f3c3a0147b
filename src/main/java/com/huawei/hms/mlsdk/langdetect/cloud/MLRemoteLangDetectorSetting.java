/*
 * Immutable holder of one probability threshold, built through the nested Factory (default 0),
 * whose equals and hashCode let MLRemoteLangDetector cache one detector per threshold value.
 */
package com.huawei.hms.mlsdk.langdetect.cloud;

import com.huawei.hms.common.internal.Objects;

public class MLRemoteLangDetectorSetting {
    private float trustedThreshold;

    @Override
    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        } else if(!(obj instanceof MLRemoteLangDetectorSetting)) {
            return false;
        } else {
            MLRemoteLangDetectorSetting that = (MLRemoteLangDetectorSetting)obj;
            // Compares boxed Float values, so 0.0f and -0.0f differ and NaN equals NaN, which
            // matches the hashCode below.
            return Objects.equal(this.trustedThreshold, Float.valueOf(that.getTrustedThreshold()));
        }
    }

    public float getTrustedThreshold() {
        return this.trustedThreshold;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(new Object[]{Float.valueOf(this.trustedThreshold)});
    }

    private MLRemoteLangDetectorSetting(float trustedThreshold) {
        this.trustedThreshold = trustedThreshold;
    }

    public static class Factory {
        private float trustedThreshold = 0.0F;

        public Factory() {
        }

        /**
         * Each call copies the Factory's current threshold, so later setter calls do not change
         * settings already created.
         */
        public MLRemoteLangDetectorSetting create() {
            return new MLRemoteLangDetectorSetting(this.trustedThreshold);
        }

        public MLRemoteLangDetectorSetting.Factory setTrustedThreshold(float trustedThreshold) {
            this.trustedThreshold = trustedThreshold;
            return this;
        }
    }
}
