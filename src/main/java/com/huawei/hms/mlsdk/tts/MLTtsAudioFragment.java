/*
 * Holds one audio fragment in final fields, built with Builder: each setter stores one value and
 * returns the builder for chaining, and build passes the current values into a new fragment.
 */
package com.huawei.hms.mlsdk.tts;

/**
 * A piece of synthesised audio: PCM data, its sample rate, channels and encoding.
 */
public class MLTtsAudioFragment {
    private final byte[] audioData;
    private final int sampleRateInHz;
    private final int channelInfo;
    private final int audioFormat;

    private MLTtsAudioFragment(byte[] audioData, int sampleRateInHz, int channelInfo, int audioFormat) {
        this.audioData = audioData;
        this.sampleRateInHz = sampleRateInHz;
        this.channelInfo = channelInfo;
        this.audioFormat = audioFormat;
    }

    /**
     * Returns the stored array itself rather than a copy, so changes to it show in the fragment.
     */
    public byte[] getAudioData() {
        return audioData;
    }

    public int getSampleRateInHz() {
        return sampleRateInHz;
    }

    public int getChannelInfo() {
        return channelInfo;
    }

    public int getAudioFormat() {
        return audioFormat;
    }

    public static class Builder {
        /**
         * Unset fields keep Java's defaults: null data and zero for the sample rate, channel info
         * and format.
         */
        private byte[] audioData;
        private int sampleRateInHz;
        private int channelInfo;
        private int audioFormat;

        public Builder setAudioData(byte[] audioData) {
            this.audioData = audioData;
            return this;
        }

        public Builder setSampleRateInHz(int sampleRateInHz) {
            this.sampleRateInHz = sampleRateInHz;
            return this;
        }

        public Builder setChannelInfo(int channelInfo) {
            this.channelInfo = channelInfo;
            return this;
        }

        public Builder setAudioFormat(int audioFormat) {
            this.audioFormat = audioFormat;
            return this;
        }

        /**
         * Can be called more than once; every fragment built from the same builder shares the same
         * data array.
         */
        public MLTtsAudioFragment build() {
            return new MLTtsAudioFragment(audioData, sampleRateInHz, channelInfo, audioFormat);
        }
    }
}
