/*
 * Mutable holder of stream type, sample rate, channel configuration, audio format and play mode,
 * whose toString prints all five for logging.
 */
package com.huawei.hms.mlsdk.speech;

public class PlayerSetting {
    public int streamType;

    public int sampleRateInHz;

    public int channelConfig;

    public int audioFormat;

    public int playMode;

    @Override
    public String toString() {
        return "PlayerSetting{" + "streamType=" + streamType + ", sampleRateInHz=" + sampleRateInHz
            + ", channelConfig=" + channelConfig + ", audioFormat=" + audioFormat + ", playMode=" + playMode
            + '}';
    }
}
