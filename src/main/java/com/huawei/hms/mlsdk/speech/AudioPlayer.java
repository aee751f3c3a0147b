/*
 * Plays queued PCM frames through an AudioTrack and reports when each synthesis task starts and
 * stops playing. enqueueFrame adds frames to frameQueue and signals dataAvailable; on the player
 * thread, PlayerHandler loops under lock, turning the next frame into inputStream through
 * pollFrame and writing it to the track in chunks of minBufferSize bytes through writeChunk.
 * onSegmentEvent records per-task sample counts in taskSampleSizes, marker messages carrying a
 * playback position and task id are sent to handler, and onMarkerReached moves the current task
 * on. The loop only runs after postPlay sends it a message, and stop clears every queue and
 * counter and leaves playback paused until resume.
 */
package com.huawei.hms.mlsdk.speech;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AudioPlayer implements AudioControl {
    private static final String TAG = "AudioPlayer";
    public String currentTaskId;
    /**
     * Stream over the frame being played; pollFrame replaces it, writeChunk reads it, and stop
     * closes it and sets it to null.
     */
    public volatile DataInputStream inputStream;
    public PlayerSetting playerSetting;
    public PlayerThread playerThread;
    public volatile boolean released = false;
    /**
     * Null when getMinBufferSize reports no valid size; noTrack then stays true and resume, stop,
     * enqueueFrame and onSegmentEvent return at once.
     */
    public AudioTrack sink;
    /**
     * Cast to AudioPlayHandler at each use here, so any other type throws ClassCastException.
     */
    public PlayerCallback listener;
    public volatile Queue<AudioFrame> frameQueue = new LinkedBlockingQueue<>();
    /**
     * Bytes enqueued since the last segment END; onSegmentEvent turns them into the segment's
     * sample count and then resets it to 0.
     */
    public int bufferedBytes = 0;
    /**
     * Sum of the sample sizes of the tasks whose marker has been reached.
     */
    public int markerOffset = 0;
    /**
     * Running sum of the sample sizes of ended segments and the base for range event positions;
     * while it is nonzero and a task is tracked, a new START does not take over the current task.
     */
    public int segmentOffset = 0;
    public int segmentSampleSize = 0;
    /**
     * Insertion order is play order: onMarkerReached picks the first remaining key as the next
     * current task. A value of 0 means the segment has started but its END has not arrived yet.
     * The controller, marker and player threads all use it, so it is synchronized.
     */
    public volatile Map<String, Integer> taskSampleSizes = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * Range events with their sample positions, added by onSegmentEvent and cleared by stop.
     */
    public volatile Queue<TtsEventData> rangeEvents = new LinkedList<>();
    /**
     * Keeps the player loop running; enqueueFrame sets it to true before each frame.
     */
    public boolean isNeedPlaying = true;
    /**
     * Read and write chunk size in bytes; the track gets twice this size as its buffer.
     */
    public int minBufferSize;
    public int writtenBytes = 0;
    /**
     * Holds the player loop in its wait; stop sets it and resume clears it under lock.
     */
    public boolean paused = false;
    /**
     * resume replaces it with the head position minus its old value and adds the result to
     * totalLossSamples; for example, head 48000 over an old value of 8000 gives 40000.
     */
    public volatile int lossSamples = 0;
    public volatile int totalLossSamples = 0;
    public Lock lock = new ReentrantLock();
    /**
     * Signalled by enqueueFrame and resume to wake the player loop waiting on it.
     */
    public Condition dataAvailable = this.lock.newCondition();
    public boolean noTrack = true;
    /**
     * Thread whose looper runs the PlaybackHandler that receives marker messages (what 1, with
     * position and taskid) from onSegmentEvent and pollFrame.
     */
    public HandlerThread handlerThread = null;
    public Handler handler = null;

    public AudioPlayer(final PlayerSetting config) {
        TtsLog.logInfo(TAG, "Player init " + config);
        this.playerSetting = config;
        this.minBufferSize = AudioTrack.getMinBufferSize(config.sampleRateInHz, config.channelConfig, config.audioFormat);
        this.handlerThread = new HandlerThread("AudioControllerThread");
        this.handlerThread.start();
        this.handler = new PlaybackHandler(this, this.handlerThread.getLooper());
        // Only a positive minimum creates the track; getMinBufferSize returns a negative error
        // code for an unsupported setup, which leaves sink null and noTrack true. For example, a
        // minimum of 3840 bytes gives a 7680-byte track buffer.
        if (this.minBufferSize > 0) {
            this.sink = new AudioTrack(config.streamType, config.sampleRateInHz, config.channelConfig, config.audioFormat, this.minBufferSize * 2, config.playMode);
            this.noTrack = false;
        }
    }

    /**
     * Ends the task whose marker was reached and starts the next: its sample size goes into
     * markerOffset, the listener gets onPlayStop, and the first key left in taskSampleSizes
     * becomes currentTaskId and gets onPlayStart. offset is only logged. An unknown task id, such
     * as one already removed or cleared by stop, is ignored.
     */
    public final void onMarkerReached(int offset, final String taskId) {
        TtsLog.logInfo(TAG, "onMarkerReached:" + taskId + " " + offset);
        if (!this.taskSampleSizes.containsKey(taskId)) {
            return;
        }
        this.markerOffset += this.taskSampleSizes.get(taskId).intValue();
        ((AudioPlayHandler) this.listener).onPlayStop(taskId, false);
        this.taskSampleSizes.remove(taskId);
        if (this.taskSampleSizes.size() > 0) {
            // Iterating a synchronizedMap view needs the map's own monitor; the hasNext check also
            // covers the map emptying after the size test, leaving currentTaskId null.
            synchronized (this.taskSampleSizes) {
                Iterator<String> it = this.taskSampleSizes.keySet().iterator();
                this.currentTaskId = it.hasNext() ? it.next() : null;
            }
            ((AudioPlayHandler) this.listener).onPlayStart(this.currentTaskId);
        }
    }

    /**
     * Reads at most minBufferSize bytes from the current frame and writes them to the track,
     * restarting the track first if it is not playing. Returns without reading when there is no
     * stream or nothing left in it; a read error is reported to the listener with code 200.
     */
    public final void writeChunk() {
        try {
            // Urgent audio priority, applied to whichever thread runs this, normally
            // the player thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            DataInputStream stream = this.inputStream;
            if (stream == null || stream.available() == 0) {
                return;
            }
            // A stopped or paused track is restarted before any write.
            if (this.sink.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                TtsLog.logDebug(TAG, "InputStream.available > 0, resume play");
                this.sink.play();
                this.sink.setPositionNotificationPeriod(1600);
            }
            byte[] buffer = new byte[this.minBufferSize];
            // Checked again because stop() sets the stream to null without holding lock. The field
            // is read once into stream, so the stream checked is the one read.
            stream = this.inputStream;
            if (stream == null) {
                return;
            }
            int size = stream.read(buffer);
            // A read of 0 bytes or -1 at end of stream writes nothing, and writtenBytes counts
            // only bytes handed to the track.
            if (size != 0 && size != -1 && !this.paused && !this.frameQueue.isEmpty()) {
                this.sink.write(buffer, 0, size);
                this.writtenBytes += size;
            }
        } catch (IOException io) {
            ((AudioPlayHandler) this.listener).onPlayerError(this.currentTaskId, 200, "IOException: Failed to read the audio stream.");
        }
    }

    /**
     * Posts the play message first so the loop is running. Only when paused does it add the
     * samples counted as lost, tell the dispatcher to resume if the current task is still playing,
     * and clear paused under lock with a signal; without the signal the loop stays in await.
     */
    public void resume() {
        if (this.noTrack) {
            return;
        }
        TtsLog.logInfo(TAG, "Resume play;  current state:" + this.sink.getPlayState());
        postPlay();
        if (this.paused) {
            this.lossSamples = this.sink.getPlaybackHeadPosition() - this.lossSamples;
            TtsLog.logDebug(TAG, "Resume play;  current loss sample:" + this.lossSamples);
            this.totalLossSamples += this.lossSamples;
            AudioPlayHandler callback = (AudioPlayHandler) this.listener;
            if (callback.playingTaskIds.contains(this.currentTaskId)) {
                callback.controller.callback.onDispatchResume(this.currentTaskId);
            }
            this.lock.lock();
            try {
                this.paused = false;
                this.dataAvailable.signal();
            } finally {
                this.lock.unlock();
            }
        }
    }

    /**
     * Drops every queued frame and the current stream, zeroes all counters and segment maps,
     * reports the task finished, then stops, rewinds and flushes the track and reports it stopped
     * as interrupted. paused is left true, so the player loop waits until resume.
     */
    public void stop() {
        if (this.noTrack) {
            return;
        }
        TtsLog.logInfo(TAG, "Stop flush play; current state:" + this.sink.getPlayState());
        TtsLog.logInfo(TAG, "Clears the playback data.");
        this.frameQueue.clear();
        try {
            if (this.inputStream != null) {
                this.inputStream.mark(0);
                this.inputStream.reset();
                this.inputStream.close();
                this.inputStream = null;
            }
        } catch (IOException | RuntimeException e) {
            TtsLog.logError(TAG, "Trying to close inputStream failed" + e.getMessage());
        }
        this.lossSamples = 0;
        this.totalLossSamples = 0;
        this.writtenBytes = 0;
        this.bufferedBytes = 0;
        this.markerOffset = 0;
        this.segmentOffset = 0;
        this.segmentSampleSize = 0;
        this.taskSampleSizes.clear();
        this.rangeEvents.clear();
        ((AudioPlayHandler) this.listener).onPlayFinished(this.currentTaskId);
        this.paused = true;
        // Calling stop() on an uninitialized track throws
        // IllegalStateException.
        if (this.sink.getState() != AudioTrack.STATE_INITIALIZED) {
            TtsLog.logError(TAG, "audioTrack not initialized");
        } else {
            try {
                this.sink.stop();
            } catch (IllegalStateException ex) {
                TtsLog.logInfo(TAG, "player stop IllegalStateException:" + ex.getMessage());
            }
        }
        // Runs after stop, since setPlaybackHeadPosition needs a stopped or paused track; flush
        // then discards data not yet played.
        this.sink.setPlaybackHeadPosition(0);
        this.sink.flush();
        ((AudioPlayHandler) this.listener).onPlayStop(this.currentTaskId, true);
    }

    /**
     * Appends a frame and adds its length to bufferedBytes, then wakes the player loop; for
     * example, two 3200-byte frames raise bufferedBytes by 6400. The frameQueue monitor keeps the
     * offer and the byte count together.
     */
    public void enqueueFrame(final AudioFrame frame) {
        if (this.noTrack) {
            return;
        }
        TtsLog.logInfo(TAG, "Input audio data; current state:" + this.sink.getPlayState() + " taskId = " + frame.taskId + " len:" + frame.getPcm().length);
        this.isNeedPlaying = true;
        boolean result = false;
        synchronized (this.frameQueue) {
            result = this.frameQueue.offer(frame);
            this.bufferedBytes += frame.getPcm().length;
        }
        this.lock.lock();
        try {
            this.dataAvailable.signal();
        } finally {
            this.lock.unlock();
        }
        TtsLog.logDebug(TAG, "current main cache size:" + this.frameQueue.size() + ", result = " + result);
    }

    /**
     * Tracks segment boundaries: type 0 is START, 1 is END and 2 is a range start, as the logs
     * name them; other types are ignored.
     */
    public void onSegmentEvent(final int eventType, final String taskId, final Bundle extraInfo) {
        if (this.noTrack) {
            return;
        }
        switch (eventType) {
            case 0:
                TtsLog.logInfo(TAG, taskId + " AudioSegment.START taskSample=" + this.taskSampleSizes);
                // A START becomes the current task only while segmentOffset is still 0 or no task
                // is tracked; otherwise it waits in taskSampleSizes until onMarkerReached reaches
                // it.
                if (this.segmentOffset == 0 || this.taskSampleSizes.size() == 0) {
                    this.currentTaskId = taskId;
                    TtsLog.logInfo(TAG, "Update playing taskId=" + this.currentTaskId);
                    ((AudioPlayHandler) this.listener).onPlayStart(this.currentTaskId);
                }
                // Stays 0 until the END event stores the real size; pollFrame posts no marker
                // while it is 0.
                this.taskSampleSizes.put(taskId, 0);
                return;
            case 1:
                if (this.taskSampleSizes.containsKey(taskId)) {
                    int i = 1;
                    // 16-bit PCM has two bytes per sample; other formats count one byte
                    // per sample. For example, 32000 buffered bytes at 16-bit give 16000 samples.
                    if (this.playerSetting.audioFormat == AudioFormat.ENCODING_PCM_16BIT) {
                        i = 2;
                    }
                    this.segmentSampleSize = this.bufferedBytes / i;
                    this.taskSampleSizes.put(taskId, Integer.valueOf(this.segmentSampleSize));
                    this.segmentOffset += this.segmentSampleSize;
                    // A segment that ended with no bytes has no frame to carry a marker, so after
                    // a 100 ms sleep on the calling thread its marker message is sent here with
                    // the current head position.
                    if (this.bufferedBytes == 0 && this.taskSampleSizes.containsKey(taskId) && this.taskSampleSizes.get(taskId).intValue() == 0) {
                        try {
                            Thread.sleep(100L);
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", this.sink.getPlaybackHeadPosition());
                            bundle.putString("taskid", taskId);
                            this.handler.sendMessage(Message.obtain(this.handler, 1, bundle));
                        } catch (InterruptedException io) {
                            TtsLog.logError(TAG, "InterruptedException e = " + io.getMessage());
                        }
                    }
                    TtsLog.logInfo(TAG, taskId + " AudioSegment.END taskSampleSize=" + this.taskSampleSizes);
                    // Reset so the next segment counts its bytes from zero.
                    this.bufferedBytes = 0;
                    TtsLog.logInfo(TAG, taskId + " has [" + this.segmentSampleSize + "] audio segment");
                    return;
                }
                return;
            case 2:
                TtsEventData event = new TtsEventData();
                event.taskId = taskId;
                event.extras = extraInfo;
                // samplePosition holds the sample offset where the range starts, counting two
                // bytes per sample. For example, segmentOffset 16000 plus 3200 buffered bytes
                // gives 17600.
                event.samplePosition = this.segmentOffset + (this.bufferedBytes / 2);
                boolean result = this.rangeEvents.offer(event);
                TtsLog.logInfo(TAG, "Pushing the RANGE_START event to a queue, result: " + result);
                return;
            default:
                return;
        }
    }

    /**
     * Makes the next queued frame the current input stream and returns its task id, or "" when the
     * queue is empty. A marker message is posted only for a task end frame with marker 1 whose
     * task has a nonzero ended size.
     */
    public static String pollFrame(AudioPlayer player) {
        AudioFrame nextFrame = player.frameQueue.poll();
        if (nextFrame == null) {
            return "";
        }
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(nextFrame.getPcm());
        // Replaces any unread remainder of the previous stream; the loop calls this only when that
        // stream is null or empty.
        player.inputStream = new DataInputStream(byteArrayInputStream);
        String taskId = nextFrame.taskId;
        if (player.taskSampleSizes.containsKey(taskId) && player.taskSampleSizes.get(taskId).intValue() != 0 && !nextFrame.isEndInterrupted()) {
            if (!nextFrame.isTaskEnd()) {
                return taskId;
            }
            // Without an initialized track there is no head position to
            // report.
            if (player.sink.getState() == AudioTrack.STATE_UNINITIALIZED) {
                TtsLog.logWarning(TAG, "onMarkerReached|STATE_UNINITIALIZED");
            } else {
                Bundle bundle = new Bundle();
                // The position is the head position when the task's last frame is taken up, and
                // the task id sent is currentTaskId, not the frame's own id.
                bundle.putInt("position", player.sink.getPlaybackHeadPosition());
                bundle.putString("taskid", player.currentTaskId);
                player.handler.sendMessage(Message.obtain(player.handler, 1, bundle));
            }
            return taskId;
        }
        return taskId;
    }

    /**
     * Sends the loop message to the player thread unless one is already pending, so at most one is
     * queued. getHandler blocks until the thread has built its handler, and nothing is sent while
     * playerThread is null or after release.
     */
    public final void postPlay() {
        PlayerHandler handler;
        PlayerThread playerThread = this.playerThread;
        if (playerThread != null && (handler = playerThread.getHandler()) != null && !handler.hasMessages(1)) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Runs the playback loop for message 1 on the player thread; each round, under lock, either
     * takes the next frame or writes one chunk of the current one.
     */
    class PlayerHandler extends Handler {
        public PlayerHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                TtsLog.logInfo(AudioPlayer.TAG, "isNeedPlaying: " + AudioPlayer.this.isNeedPlaying);
                while (AudioPlayer.this.isNeedPlaying && !AudioPlayer.this.released) {
                    AudioPlayer.this.lock.lock();
                    try {
                        // Waits while no frame is queued or playback is paused; enqueueFrame and
                        // resume signal dataAvailable.
                        while ((AudioPlayer.this.frameQueue.isEmpty() || AudioPlayer.this.paused) && !AudioPlayer.this.released) {
                            try {
                                AudioPlayer.this.dataAvailable.await();
                            } catch (InterruptedException io) {
                                TtsLog.logError(AudioPlayer.TAG, "Thread await failed: " + io.getMessage());
                            }
                        }
                        if (!AudioPlayer.this.isNeedPlaying) {
                            break;
                        }
                        boolean needNextFrame = true;
                        try {
                            DataInputStream stream = AudioPlayer.this.inputStream;
                            if (stream != null && stream.available() != 0) {
                                needNextFrame = false;
                            }
                        } catch (IOException io2) {
                            TtsLog.logError(AudioPlayer.TAG, "Check available failed: " + io2.getMessage());
                            // Skips this round; finally still releases lock before the loop
                            // retries.
                            continue;
                        }
                        if (needNextFrame) {
                            if (AudioPlayer.this.frameQueue.isEmpty()) {
                                // Nothing left to play, so the loop returns and a later postPlay
                                // is needed to start it again.
                                break;
                            }
                            String tag = AudioPlayer.pollFrame(AudioPlayer.this);
                            TtsLog.logDebug(AudioPlayer.TAG, "Before play, retry nextFrame " + tag);
                        } else {
                            // Runs holding lock, so enqueueFrame and resume wait for each chunk
                            // before they can signal.
                            AudioPlayer.this.writeChunk();
                        }
                    } finally {
                        AudioPlayer.this.lock.unlock();
                    }
                }
                if (AudioPlayer.this.released) {
                    // Ends Looper.loop in PlayerThread.run, so the player thread finishes.
                    Looper.myLooper().quit();
                }
            }
        }
    }

    /**
     * Runnable that gives the player loop its own looper; readyLatch keeps getHandler from
     * returning before run has created the handler.
     */
    class PlayerThread implements Runnable {
        public PlayerHandler handler;
        public final CountDownLatch readyLatch = new CountDownLatch(1);

        public PlayerThread() {
        }

        public PlayerHandler getHandler() {
            try {
                this.readyLatch.await();
            } catch (InterruptedException io) {
                TtsLog.logInfo(AudioPlayer.TAG, "Exception: " + io.getMessage());
            }
            // After release getHandler returns null, so postPlay sends nothing.
            if (AudioPlayer.this.released) {
                this.handler = null;
            }
            return this.handler;
        }

        @Override
        public void run() {
            Looper.prepare();
            this.handler = new PlayerHandler();
            this.readyLatch.countDown();
            Looper.loop();
        }
    }
}
