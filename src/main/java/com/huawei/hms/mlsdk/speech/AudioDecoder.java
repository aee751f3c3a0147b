/*
 * Decodes one compressed audio segment held in an AudioFrame into 16-bit PCM frames on a
 * background task and delivers them to a Listener. setInput must run before start: it stores the
 * frame and prepares a 4 KB staging buffer and a stream over the frame's bytes. DecodeTask skips
 * empty or very short frames. It builds a MediaCodec either from a MediaExtractor track (API 23
 * and up) or from a fixed MPEG format, and decodeLoop then pumps input and output buffers until
 * end of stream. Each normal return path of DecodeTask ends with one onDecodeComplete for the
 * frame's task id.
 */
package com.huawei.hms.mlsdk.speech;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decode mp3 to pcm stream.
 */
public class AudioDecoder implements AudioSegmentDecoder {
    public AudioFrame input;

    public Listener listener;

    public ByteBuffer byteBuffer;

    public ByteArrayInputStream inputStream;

    /**
     * Checked only between output buffers in decodeLoop. It is volatile so that a value set from
     * another thread is seen by the decode thread. Once it is seen, the current PCM chunk is
     * dropped and the loop ends, still releasing the codec and reporting completion.
     */
    public volatile boolean cancelled = false;

    @Override
    public void start() {
        // Decoding runs on the shared TaskExecutor, so start returns at once; input and listener
        // must already be set.
        TaskExecutor.InstanceHolder.INSTANCE.execute(new DecodeTask());
    }

    @Override
    public void setInput(AudioFrame inputData) {
        // Staging buffer for the pre-M path: readSampleData fills it from inputStream and hands at
        // most 1620 bytes to each codec input buffer. Reallocating it here discards any bytes left
        // over from a previous input.
        int bufferSize = 4 * 1024;
        byteBuffer = ByteBuffer.allocate(bufferSize);
        input = inputData;
        // Stream over the frame's byte array; it is read only by readSampleData, when no
        // MediaExtractor is used.
        inputStream = new ByteArrayInputStream(input.getPcm());
    }

    /**
     * Creates, configures and starts a decoder for the format's MIME type. It returns null only
     * when createDecoderByType throws IOException, which DecodeTask reports as a decoder error;
     * other exceptions from configure or start propagate.
     */
    public final MediaCodec createCodec(MediaFormat format) {
        MediaCodec decoder;
        String mime = format.getString(MediaFormat.KEY_MIME);
        try {
            decoder = MediaCodec.createDecoderByType(mime);
            decoder.configure(format, null, null, 0);
            decoder.start();
        } catch (IOException e) {
            return null;
        }
        return decoder;
    }

    /**
     * Drives the codec until it emits an end-of-stream output buffer or is cancelled. Each pass
     * queues at most one input buffer and polls at most one output buffer, each waiting up to 5000
     * microseconds, so a busy codec just makes the loop spin again. The finally block always stops
     * and releases the codec, releases the extractor when one is used, and calls onDecodeComplete,
     * so callers must not release or complete again. Returns false only on IllegalStateException.
     */
    public final boolean decodeLoop(boolean isSetDataSource, MediaCodec decoder, MediaExtractor extractor) {
        TtsLog.logInfo("AudioCodec", "A segment of audio starts to be decoded.");
        ByteBuffer[] codecInputBuffers = decoder.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = decoder.getOutputBuffers();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean isInputDone = false;
        boolean isDecodeDone = false;
        try {
            while (!isDecodeDone) {
                if (!isInputDone) {
                    int inputBufIdx = decoder.dequeueInputBuffer(5000); // 5 ms
                    if (inputBufIdx >= 0) {
                        ByteBuffer buffer = codecInputBuffers[inputBufIdx];
                        int sampleSize;
                        if (isSetDataSource) {
                            sampleSize = extractor.readSampleData(buffer, 0);
                        } else {
                            sampleSize = readSampleData(buffer);
                        }

                        // A negative size means no more input. An empty buffer flagged end of
                        // stream is queued so the codec flushes and later returns an output buffer
                        // with the same flag, which ends the loop.
                        if (sampleSize < 0) {
                            TtsLog.logDebug("AudioCodec", "Saw input EOS.");
                            decoder.queueInputBuffer(inputBufIdx, 0, 0,
                                0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            isInputDone = true;
                        } else {
                            if (isSetDataSource) {
                                // The extractor path keeps the sample's timestamp, then advances
                                // so the next pass reads the following sample.
                                decoder.queueInputBuffer(inputBufIdx, 0, sampleSize,
                                    extractor.getSampleTime(), 0);
                                extractor.advance();
                            } else {
                                // The raw stream path has no timing, so -1 is passed as the
                                // presentation time.
                                decoder.queueInputBuffer(inputBufIdx, 0, sampleSize,
                                    -1, 0);
                            }
                        }
                    }
                }
                int outputBufIdx = decoder.dequeueOutputBuffer(info, 5000); // 5 ms
                // Negative indices are status codes; INFO_TRY_AGAIN_LATER matches neither branch,
                // and the loop simply retries.
                if (outputBufIdx < 0) {
                    if (outputBufIdx == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // The old output array is stale after this signal, and indexing it would
                        // return the wrong buffers.
                        codecOutputBuffers = decoder.getOutputBuffers();
                        TtsLog.logDebug("AudioCodec", "output buffers have changed.");
                    } else if (outputBufIdx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        MediaFormat outFormat = decoder.getOutputFormat();
                        TtsLog.logDebug("AudioCodec", "output format has changed to " + outFormat);
                    }
                } else {
                    // Codec config data carries no audio, so it is released without emitting a
                    // frame.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        TtsLog.logDebug("AudioCodec", "audio encoder: codec config buffer");
                        decoder.releaseOutputBuffer(outputBufIdx, false);
                    } else {
                        if (info.size != 0) {
                            ByteBuffer outBuf = codecOutputBuffers[outputBufIdx];
                            // Restricts the view to the valid region before copying, because the
                            // buffer may hold data outside offset to offset+size.
                            outBuf.position(info.offset);
                            outBuf.limit(info.offset + info.size);
                            byte[] data = new byte[info.size];
                            outBuf.get(data);
                            // Checked after copying but before delivery, so a cancelled decode
                            // emits no further frame. The break skips releasing this buffer, but
                            // finally stops and releases the whole codec.
                            if (cancelled) {
                                break;
                            }
                            // Each output chunk becomes a new frame that copies the input's
                            // metadata and carries the decoded bytes with 16-bit PCM encoding.
                            AudioFrame.Builder builder = new AudioFrame.Builder().copyFrom(input).setPcm(data);
                            builder.encoding = AudioFormat.ENCODING_PCM_16BIT;
                            listener.onAudioFrame(builder.build());
                        }

                        // Every non-config buffer is returned to the codec, empty ones included,
                        // so its output buffers keep cycling.
                        decoder.releaseOutputBuffer(outputBufIdx, false);

                        // Checked after release, because the final buffer can carry data and the
                        // EOS flag together, and its data is delivered first.
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            TtsLog.logDebug("AudioCodec", "saw output EOS.");
                            isDecodeDone = true;
                        }
                    }
                }
            }
        } catch (IllegalStateException e) {
            TtsLog.logError("AudioCodec", "startDecode gets an exception: " + e.getMessage());
            return false;
        } finally {
            decoder.stop();
            decoder.release();
            if (isSetDataSource) {
                extractor.release();
            }
            listener.onDecodeComplete(input.taskId);
        }
        return true;
    }

    /**
     * Chooses the decode path for the current input and reports completion on every normal return.
     * Filtered frames, setup failures and decodeLoop each end in one onDecodeComplete, and
     * failures also send onPlayerError with code 203.
     */
    private class DecodeTask implements Runnable {
        @Override
        public void run() {
            // Task start, task end, range or empty frames are passed through undecoded, followed
            // by completion.
            if (input.isTaskStart() || input.isTaskEnd() || input.isRangeEvent() || input.getPcm().length == 0) {
                // empty audio
                TtsLog.logInfo("AudioCodec", "Empty audio, return;");
                // Control frames and empty payloads are forwarded unchanged so downstream still
                // sees them, then completion is reported.
                listener.onAudioFrame(input);
                listener.onDecodeComplete(input.taskId);
                return;
            }
            // Payloads of 1 to 324 bytes are dropped: neither a frame nor an error is sent, only
            // completion.
            if (input.getPcm().length <= 324) {
                TtsLog.logInfo("AudioCodec", "invalidAudio, return;");
                listener.onDecodeComplete(input.taskId);
                return;
            }
            MediaExtractor extractor = null;
            MediaCodec decoder = null;

            // From API 23 the segment is parsed in memory through a MediaExtractor data source;
            // older devices feed raw bytes through readSampleData.
            boolean isSetDataSource = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
            if (isSetDataSource) {
                extractor = new MediaExtractor();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        extractor.setDataSource(new Mp3SegmentDataSource(input));
                    } catch (IOException e) {
                        extractor = null;
                    }
                }

                // extractor is null here only when setDataSource threw IOException.
                if (extractor == null) {
                    listener.onPlayerError(input.taskId, 203,
                        "Audio decode error: setDataSource err.");
                    listener.onDecodeComplete(input.taskId);
                    return;
                }

                MediaFormat format = null;
                // Selects the first track whose MIME type starts with "audio/". Without one, the
                // extractor is released here, because decodeLoop, which would normally release it,
                // never runs.
                for (int i = 0; i < extractor.getTrackCount(); ++i) {
                    MediaFormat trackFormat = extractor.getTrackFormat(i);
                    if (trackFormat.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                        extractor.selectTrack(i);
                        format = trackFormat;
                        break;
                    }
                }

                if (format != null) {
                    decoder = createCodec(format);
                } else {
                    extractor.release();
                    listener.onPlayerError(input.taskId, 203,
                        "Audio decode error: MediaFormat err.");
                    listener.onDecodeComplete(input.taskId);
                    return;
                }
            } else {
                // Without an extractor the format can't be read from the data, so a fixed MPEG
                // format (16000 Hz, mono, 64000 bit/s) is assumed for every segment.
                MediaFormat format = MediaFormat
                    .createAudioFormat("audio/mpeg", 16000, 1);
                format.setLong(MediaFormat.KEY_BIT_RATE, 64000);
                decoder = createCodec(format);
            }

            if (decoder != null) {
                // decodeLoop has already reported completion in its finally block, so only the
                // error is added here.
                if (!decodeLoop(isSetDataSource, decoder, extractor)) {
                    listener.onPlayerError(input.taskId, 203,
                        "Audio decode error: createDecoder err.");
                }
            } else {
                // The extractor is released here because decodeLoop won't run; the pre-M path has
                // none.
                if (isSetDataSource) {
                    extractor.release();
                }
                listener.onPlayerError(input.taskId, 203,
                    "Audio decode error: createDecoder err.");
                listener.onDecodeComplete(input.taskId);
            }
        }
    }

    /**
     * Copies the next chunk of the input stream into the codec buffer and returns its size, or -1
     * when nothing is left. It first tops up byteBuffer (kept in write mode) until it is full or
     * the stream ends. It then hands over the lesser of 1620 and the buffered count, and compacts
     * the rest to the front. For example, a 5000-byte input yields 1620, 1620, 1620, 140 and then
     * -1.
     */
    public final int readSampleData(ByteBuffer outBuffer) {
        int readcount;
        if (byteBuffer == null) {
            TtsLog.logDebug("AudioCodec", "readSampleData mByteBuffer is null");
        } else {
            int remaining = byteBuffer.remaining();
            // The loop ends when the buffer is full or read returns -1.
            while (remaining != 0) {
                byte[] inData = new byte[remaining];
                try {
                    readcount = inputStream.read(inData);
                } catch (IOException e) {
                    readcount = 0;
                    TtsLog.logError("AudioCodec",
                        new StringBuilder().append("read byte array input stream exception").append(e.getMessage())
                            .toString());
                }

                TtsLog.logDebug("AudioCodec", "readSampleData read from stream " + readcount);
                if (readcount > 0) {
                    byteBuffer.put(inData, 0, readcount);
                    remaining = byteBuffer.remaining();
                } else if (readcount == -1) {
                    remaining = 0;
                }
            }
        }
        if (byteBuffer == null) {
            TtsLog.logDebug("AudioCodec", "mByteBuffer is null");
            return -1;
        }
        // In write mode, position is the number of buffered bytes. So 0 means both the stream and
        // the buffer are exhausted, which decodeLoop turns into end of stream.
        if (byteBuffer.position() == 0) {
            // no data
            readcount = -1;
        } else {
            TtsLog.logDebug("AudioCodec", new StringBuilder().append("readSampleData outBuffer.remaining()=")
                .append(outBuffer.remaining()).toString());
            // At most 1620 buffered bytes are handed over at once.
            int outByteLen = 1620 <= byteBuffer.capacity() - byteBuffer.remaining()
                ? 1620 : byteBuffer.capacity() - byteBuffer.remaining();
            byte[] outBytes = new byte[outByteLen];
            TtsLog.logDebug("AudioCodec", new StringBuilder().append("outBytes.length=")
                .append(outByteLen).toString());
            // flip switches to read mode so the oldest bytes are taken first. compact then moves
            // the unread rest to the front and returns to write mode for the next refill.
            byteBuffer.flip();
            byteBuffer.get(outBytes);
            outBuffer.put(outBytes);
            byteBuffer.compact();
            readcount = outByteLen;
        }

        return readcount;
    }
}
