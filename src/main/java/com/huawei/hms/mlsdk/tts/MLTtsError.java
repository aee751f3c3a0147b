/*
 * Error value delivered to onError; it can be created only through its Builder. The Builder
 * collects an id, a message and an optional extension object and passes them to the private
 * constructor. The ERR_ constants are the ids defined for it, all in the 113xx range.
 */
package com.huawei.hms.mlsdk.tts;

import com.huawei.hms.mlsdk.speech.TextBuilder;

public class MLTtsError {
    public static final int ERR_AUDIO_PLAYER_FAILED = 11305;
    public static final int ERR_AUTHORIZE_FAILED = 11306;
    public static final int ERR_AUTHORIZE_TOKEN_INVALIDE = 11307;
    public static final int ERR_ILLEGAL_PARAMETER = 11301;
    public static final int ERR_INSUFFICIENT_BALANCE = 11303;
    public static final int ERR_INTERNAL = 11398;
    public static final int ERR_NET_CONNECT_FAILED = 11302;
    public static final int ERR_SPEECH_SYNTHESIS_FAILED = 11304;
    public static final int ERR_UNKNOWN = 11399;
    public int errorId;
    public String errorMsg;
    public Object extension;

    /**
     * Fields left unset keep Java defaults, so build() without setErrorId gives id 0 and a null
     * message and extension. build can be called repeatedly, and each call makes a new error from
     * the current values.
     */
    public static class Builder {
        public int errorId;
        public String errorMsg;
        public Object extension;

        public MLTtsError build() {
            return new MLTtsError(this.errorId, this.errorMsg, this.extension);
        }

        public Builder setErrorId(int errorId) {
            this.errorId = errorId;
            return this;
        }

        public Builder setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
            return this;
        }

        public Builder setExtension(Object extension) {
            this.extension = extension;
            return this;
        }
    }

    public int getErrorId() {
        return this.errorId;
    }

    public String getErrorMsg() {
        return this.errorMsg;
    }

    public Object getExtension() {
        return this.extension;
    }

    /**
     * Formats the id, the quoted message and the extension; the extension is appended through its
     * own toString, or as "null".
     */
    @Override
    public String toString() {
        StringBuilder sb = TextBuilder.newBuilder("MLTtsError{errorId=");
        sb.append(this.errorId);
        sb.append(", errorMsg='");
        sb = TextBuilder.appendValue(sb, this.errorMsg, '\'', ", extension=");
        sb.append(this.extension);
        sb.append('}');
        return sb.toString();
    }

    private MLTtsError(int errorId, String errorMsg, Object extension) {
        this.errorId = errorId;
        this.errorMsg = errorMsg;
        this.extension = extension;
    }
}
