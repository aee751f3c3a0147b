/*
 * Carries one chunk of synthesized PCM audio together with its task id, encoding, frame index,
 * task start and end markers and text range. Frames are built either directly or through Builder,
 * which copies every field of an existing frame and can swap in new samples. AudioPlayer reads the
 * samples through getPcm and uses the marker to tell the last frame of a task, and whether that
 * end was interrupted.
 */
package com.huawei.hms.mlsdk.speech;

public class AudioFrame {
    public String taskId;
    public byte[] pcm;
    public int encoding;
    public boolean taskStart;
    /**
     * Task end marker read by isTaskEnd and isEndInterrupted; any value other than 1 or -1 marks a
     * frame inside a task.
     */
    public int marker;
    public boolean rangeEvent;
    public int rangeStart;
    public int rangeEnd;
    public int frameIndex;
    public boolean externalPlayback;
    public boolean printStream;

    public AudioFrame(String taskId, byte[] pcm, int encoding, boolean taskStart, int marker, boolean rangeEvent, int rangeStart, int rangeEnd, int frameIndex, boolean externalPlayback, boolean printStream, Placeholder placeholder) {
        this.taskId = taskId;
        this.pcm = pcm;
        this.encoding = encoding;
        this.taskStart = taskStart;
        this.marker = marker;
        this.rangeEvent = rangeEvent;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.frameIndex = frameIndex;
        this.externalPlayback = externalPlayback;
        this.printStream = printStream;
    }

    public byte[] getPcm() {
        // Each call allocates a new copy, so callers cannot change the stored samples but pay for
        // the copy every time.
        return this.pcm.clone();
    }

    public boolean isTaskEnd() {
        // Markers 1 and -1 both end the task; -1 marks an interrupted end.
        return this.marker == 1 || this.marker == -1;
    }

    public boolean isEndInterrupted() {
        return this.marker == -1;
    }

    public boolean isTaskStart() {
        return this.taskStart;
    }

    public boolean isRangeEvent() {
        return this.rangeEvent;
    }

    public static class Builder {
        public String taskId;
        public byte[] pcm;
        public int encoding;
        public boolean taskStart;
        public int marker;
        public boolean rangeEvent;
        public int rangeStart;
        public int rangeEnd;
        public int frameIndex;
        public boolean externalPlayback;
        public boolean printStream;

        public Builder copyFrom(AudioFrame that) {
            this.taskId = that.taskId;
            // Copies the array reference only, so the built frame shares its samples with that
            // frame unless setPcm is called afterwards.
            this.pcm = that.pcm;
            this.encoding = that.encoding;
            this.taskStart = that.taskStart;
            this.marker = that.marker;
            this.rangeEvent = that.rangeEvent;
            this.rangeStart = that.rangeStart;
            this.rangeEnd = that.rangeEnd;
            this.frameIndex = that.frameIndex;
            this.externalPlayback = that.externalPlayback;
            this.printStream = that.printStream;
            return this;
        }

        public Builder setPcm(byte[] pcm) {
            // Stores a copy, so later changes to the caller's array do not reach the built frame.
            this.pcm = pcm.clone();
            return this;
        }

        public AudioFrame build() {
            return new AudioFrame(this.taskId, this.pcm, this.encoding, this.taskStart, this.marker, this.rangeEvent, this.rangeStart, this.rangeEnd, this.frameIndex, this.externalPlayback, this.printStream, null);
        }
    }
}
