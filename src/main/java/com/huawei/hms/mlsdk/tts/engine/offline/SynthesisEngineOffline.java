/*
 * Runs text-to-speech tasks through a RemoteTtsEngine on a shared executor and tracks which task
 * ids are still pending. updateConfig stores the options and, when a voice name is given, asks the
 * model manager for the newest model file. startSpeechSynthesis waits on condition, which
 * signalReady signals, then records the task and queues a SynthesisTask. That task calls
 * synthesize, which dispatches event type 1, then reports the end and drops the id.
 * stopSpeechSynthesis ends every pending task at once.
 */
package com.huawei.hms.mlsdk.tts.engine.offline;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.mlkit.tts.common.TtsCancelParcel;
import com.huawei.hms.mlkit.tts.common.TtsTextParcel;
import com.huawei.hms.mlsdk.common.MLApplication;
import com.huawei.hms.mlsdk.model.download.MLLocalModelManager;
import com.huawei.hms.mlsdk.speech.EngineEventHandler;
import com.huawei.hms.mlsdk.speech.ModuleRegistry;
import com.huawei.hms.mlsdk.speech.OfflineEngineFailureListener;
import com.huawei.hms.mlsdk.speech.RemoteTtsEngine;
import com.huawei.hms.mlsdk.speech.SynthesisEngine;
import com.huawei.hms.mlsdk.speech.SynthesisFileListener;
import com.huawei.hms.mlsdk.speech.SynthesisOptions;
import com.huawei.hms.mlsdk.speech.SynthesisTaskHolder;
import com.huawei.hms.mlsdk.speech.TaskExecutor;
import com.huawei.hms.mlsdk.speech.TextBuilder;
import com.huawei.hms.mlsdk.speech.TtsEvent;
import com.huawei.hms.mlsdk.speech.TtsLog;
import com.huawei.hms.mlsdk.tts.MLTtsLocalModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SynthesisEngineOffline extends SynthesisEngine {
    /**
     * Changes to this list are made while synchronized on it, since SynthesisTask removes ids on
     * the executor thread while startSpeechSynthesis adds ids and stopSpeechSynthesis clears the
     * list.
     */
    public final List<String> pendingTasks = new ArrayList<>();

    /**
     * Starts at -1 and is put back to -1 by startSpeechSynthesis for each task. getPlaybackIndex
     * reads it for callers that hold the engine.
     */
    public int playbackIndex = -1;

    /**
     * startIndex and endIndex hold the last range sent by sendRangeEvent, and both go back to 0
     * when a task starts.
     */
    public int startIndex;

    public int endIndex;

    /**
     * destroy checks this before releasing modules. It starts false.
     */
    public boolean initialized = false;

    public long lastTimestamp;

    public final Lock lock = new ReentrantLock();

    public Condition condition = this.lock.newCondition();

    /**
     * Compared with System.currentTimeMillis in startSpeechSynthesis, where 0 forces the wait.
     * updateConfig puts it back to 0.
     */
    public long deadline;

    public RemoteTtsEngine remoteEngine;

    public MLLocalModelManager modelManager;

    /**
     * Speed, volume and pitch of 1.0 apply until updateConfig replaces the options.
     */
    public SynthesisEngineOffline() {
        this.startIndex = 0;
        this.endIndex = 0;
        this.deadline = 0;
        this.modelManager = MLLocalModelManager.getInstance();
        this.ttsRequest = new SynthesisOptions().setSpeed(1.0f).setVolume(1.0f).setPitch(1.0f);
    }

    /**
     * Forwards to sendRangeEvent, which also records the range in startIndex and endIndex.
     */
    public static void dispatchRangeEvent(SynthesisEngineOffline offline, int startIndex, int endIndex,
            TtsEvent request) {
        offline.sendRangeEvent(startIndex, endIndex, request);
    }

    public static int getPlaybackIndex(SynthesisEngineOffline offline) {
        return offline.playbackIndex;
    }

    /**
     * signal is called while holding the lock, as Condition requires. It wakes one thread waiting
     * in startSpeechSynthesis; a signal with no waiter has no effect, so a later start still
     * waits.
     */
    public static void signalReady(SynthesisEngineOffline offline) {
        offline.lock.lock();
        try {
            offline.condition.signal();
        } finally {
            offline.lock.unlock();
        }
    }

    /**
     * Every pending task goes into cancelledTasks and gets an end event. Then remoteEngine is told
     * to stop the whole cancelled set in one call.
     */
    public void stopSpeechSynthesis() {
        TtsLog.logInfo("SynthesisEngine", TextBuilder.newBuilder("stopSpeechSynthesis taskRecording:").append(this.pendingTasks.size()).toString());
        synchronized (this.pendingTasks) {
            // The end event is sent here for each id. SynthesisTask then finds its id gone from
            // pendingTasks and does not send a second one.
            for (int i = 0; i < this.pendingTasks.size(); i++) {
                this.cancelledTasks.add(this.pendingTasks.get(i));
                if (null != this.listener) {
                    ((EngineEventHandler) this.listener).handleSynthesisEnd(this.pendingTasks.get(i));
                }
            }
            if (this.remoteEngine != null) {
                this.remoteEngine.stopSynthesis(new TtsCancelParcel(this.cancelledTasks));
            }
            this.pendingTasks.clear();
        }
    }

    /**
     * A null or empty voice name skips the model lookup; the new options are still stored.
     */
    public void updateConfig(SynthesisOptions engineConfig) {
        this.ttsRequest = engineConfig;
        this.deadline = 0L;
        if (!TextUtils.isEmpty(this.ttsRequest.voiceName)) {
            this.modelManager.getRecentModelFile(new MLTtsLocalModel.Factory(this.ttsRequest.voiceName).create())
                    .addOnSuccessListener(new SynthesisFileListener(this))
                    .addOnFailureListener(new OfflineEngineFailureListener(this));
        }
    }

    public void startSpeechSynthesis(TtsEvent event) {
        // The deadline is read under the lock that signalReady takes, so its signal can't come
        // between the check and the wait.
        this.lock.lock();
        try {
            long timestamp = System.currentTimeMillis();
            // Waits when no deadline is set or it is still ahead; a deadline reached skips the wait.
            if (this.deadline == 0L || timestamp < this.deadline) {
                // Block until signalReady() is called
                this.condition.await();
            }
        } catch (InterruptedException e) {
            // The interrupt is logged and its status kept for the caller; synthesis still goes
            // ahead.
            TtsLog.logDebug("SynthesisEngine", "InterruptedException:" + e.getMessage());
            Thread.currentThread().interrupt();
        } finally {
            this.lock.unlock();
        }
        // The per-task state is reset after the wait, so a task that waited starts from -1 and 0,
        // not from the previous task's values.
        this.playbackIndex = -1;
        this.startIndex = 0;
        this.endIndex = 0;
        TtsLog.logDebug("SynthesisEngine", "startSpeechSynthesis|event=" + event);
        if (null != this.listener) {
            ((EngineEventHandler) this.listener).handleSynthesisStart(event.taskId);
        }
        synchronized (this.pendingTasks) {
            // The id is added before the task is queued, so the end check in SynthesisTask.run can
            // find it.
            this.pendingTasks.add(event.taskId);
        }
        SynthesisTaskHolder callback = new SynthesisTaskHolder(this, event);
        if (this.remoteEngine != null) {
            // Replaces any earlier holder, so remoteEngine reports to the most recently started
            // task.
            this.remoteEngine.callback = callback;
        }
        // Runs on the shared executor, so this method returns without waiting for synthesis to
        // finish.
        TaskExecutor.InstanceHolder.INSTANCE.execute(new SynthesisTask(event));
    }

    /**
     * Releases all modules only once the remote engine's initialization has run, even if it failed.
     */
    public void destroy() {
        if (this.initialized) {
            ModuleRegistry.releaseAll();
        }
    }

    /**
     * Being an inner class, it reaches the engine's pendingTasks, listener and synthesize through
     * SynthesisEngineOffline.this.
     */
    class SynthesisTask implements Runnable {

        public TtsEvent request;

        public String taskId;

        public SynthesisTask(TtsEvent request) {
            this.request = request;
            this.taskId = request.taskId;
        }

        @Override
        public void run() {
            // A task stopped before it runs returns at once and sends no end event;
            // stopSpeechSynthesis has already sent one.
            if (SynthesisEngineOffline.this.isCancelled(this.taskId)) {
                return;
            }
            SynthesisEngineOffline.this.synthesize(this.request);
            // The contains check prevents a second end event when stopSpeechSynthesis has already
            // reported this id and cleared it.
            synchronized (SynthesisEngineOffline.this.pendingTasks) {
                if (SynthesisEngineOffline.this.pendingTasks.contains(this.taskId)) {
                    if (null != SynthesisEngineOffline.this.listener) {
                        ((EngineEventHandler) SynthesisEngineOffline.this.listener).handleSynthesisEnd(this.taskId);
                    }
                    SynthesisEngineOffline.this.pendingTasks.remove(this.taskId);
                }
            }
        }
    }

    /**
     * Sends event type 1 even when no remoteEngine is set. The interrupted flag is read after
     * startSynthesis returns.
     */
    public final void synthesize(TtsEvent request) {
        TtsTextParcel parcel = new TtsTextParcel(request.taskId, request.text, null, null);
        if (!isCancelled(request.taskId) && remoteEngine != null) {
            this.remoteEngine.startSynthesis(MLApplication.getInstance().getAppContext(), parcel);
        }
        // The cancel state is read again after synthesis, so a stop that arrives during
        // startSynthesis marks the event as interrupted.
        boolean interrupted = isCancelled(request.taskId);
        Bundle info = new Bundle();
        info.putBoolean("interrupted", interrupted);
        info.putBoolean("playExter", request.externalPlayback);
        dispatchEvent(request.taskId, 1, info);
    }

    /**
     * Event type 2 carries the range. For example, startIndex 3 and endIndex 7 send those two ints
     * and leave startIndex 3 and endIndex 7 on the engine.
     */
    public final void sendRangeEvent(int startIndex, int endIndex, TtsEvent request) {
        Bundle bundle = new Bundle();
        bundle.putInt("startIndex", startIndex);
        bundle.putInt("endIndex", endIndex);
        bundle.putBoolean("playExter", request.externalPlayback);
        dispatchEvent(request.taskId, 2, bundle);
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }
}
