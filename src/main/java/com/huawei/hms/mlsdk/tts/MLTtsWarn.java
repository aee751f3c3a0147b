/*
 * Warning value delivered to onWarn and built only through its Builder. The Builder gathers an id,
 * a message and an optional extension for the private constructor. WARN_INSUFFICIENT_BANDWIDTH is
 * the one id defined here.
 */
package com.huawei.hms.mlsdk.tts;

import com.huawei.hms.mlsdk.speech.TextBuilder;

public class MLTtsWarn {
    public static final int WARN_INSUFFICIENT_BANDWIDTH = 113001;
    public Object extension;
    public int warnId;
    public String warnMsg;

    /**
     * Unset fields keep defaults of 0 and null; each build call makes a new warning from the
     * current builder values.
     */
    public static class Builder {
        public Object extension;
        public int warnId;
        public String warnMsg;

        public MLTtsWarn build() {
            return new MLTtsWarn(this.warnId, this.warnMsg, this.extension);
        }

        public Builder setExtension(Object extension) {
            this.extension = extension;
            return this;
        }

        public Builder setWarnId(int warnId) {
            this.warnId = warnId;
            return this;
        }

        public Builder setWarnMsg(String warnMsg) {
            this.warnMsg = warnMsg;
            return this;
        }
    }

    public Object getExtension() {
        return this.extension;
    }

    public int getWarnId() {
        return this.warnId;
    }

    public String getWarnMsg() {
        return this.warnMsg;
    }

    /**
     * Quotes the message but not the extension, which appears through its toString or as null.
     */
    @Override
    public String toString() {
        StringBuilder sb = TextBuilder.newBuilder("MLTtsWarn{warnId=");
        sb.append(this.warnId);
        sb.append(", warnMsg='");
        sb = TextBuilder.appendValue(sb, this.warnMsg, '\'', ", extension=");
        sb.append(this.extension);
        sb.append('}');
        return sb.toString();
    }

    private MLTtsWarn(int warnId, String warnMsg, Object extension) {
        this.warnId = warnId;
        this.warnMsg = warnMsg;
        this.extension = extension;
    }
}
