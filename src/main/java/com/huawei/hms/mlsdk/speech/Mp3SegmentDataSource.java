/*
 * Exposes one AudioFrame's byte array to Android's media framework as a random-access
 * MediaDataSource; close only logs and releases nothing.
 */
package com.huawei.hms.mlsdk.speech;

import android.media.MediaDataSource;

import java.io.IOException;

public class Mp3SegmentDataSource extends MediaDataSource {
    public AudioFrame source;

    public Mp3SegmentDataSource(AudioFrame source) {
        this.source = source;
    }

    @Override
    public void close() throws IOException {
        TtsLog.logInfo("MP3Segment", "close");
    }

    @Override
    public long getSize() throws IOException {
        TtsLog.logDebug("MP3Segment", "getSize");
        return source.getPcm().length;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int length) throws IOException {
        if (position >= source.getPcm().length) {
            return -1;
        }
        // Reads that run past the end are clipped: with 100 bytes, position 90 and length 20, size
        // becomes 20 - (110 - 100) = 10.
        int size = length;
        if ((int) position + size > source.getPcm().length) {
            size = size - (((int) position + length) - source.getPcm().length);
        }

        System.arraycopy(source.getPcm(), (int) position, buffer, offset, size);
        return size;
    }
}
