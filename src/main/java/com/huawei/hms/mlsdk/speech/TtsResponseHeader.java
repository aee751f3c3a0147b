package com.huawei.hms.mlsdk.speech;

/**
 * The 8-byte header of an audio segment of the cloud synthesis: version, header length, the
 * length of the audio that follows (ack length), the ack type (bit 0: more segments follow;
 * bit 1: an error), and the range of text the segment speaks.
 */
public class TtsResponseHeader {
    public final int version;
    public final int headLength;
    public final int dataLength;
    public final int ackType;
    public int startOffset;
    public int currentLength;

    public TtsResponseHeader(int version, int headLength, int ackLength, int ackType) {
        this.version = version;
        this.headLength = headLength;
        this.dataLength = ackLength;
        this.ackType = ackType;
    }

    public int getErrCode() {
        return (ackType >> 1) & 1;
    }

    /**
     * 0 for audio.
     */
    public int getReplyType() {
        return headLength == 8 ? 0 : 1;
    }

    public int getHasMore() {
        return ackType & 1;
    }
}
