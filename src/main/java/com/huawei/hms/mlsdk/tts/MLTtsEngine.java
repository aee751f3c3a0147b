/*
 * Public entry point for speech synthesis: it builds a SpeechSynthesisController from an
 * MLTtsConfig and forwards speak, pause, resume, stop and config updates to it. Speaker and
 * language queries are answered from the SpeakerProvider. Results flow back through the anonymous
 * SynthesisCallback, which logs each controller event, relays it to the registered MLTtsCallback
 * and, for some events, records it with the shared TtsEventTracker. Offline mode is chosen once,
 * in the constructor, from the config's synthesizeMode, and it also decides whether language
 * strings are compared case-insensitively. startup is private and runs only from the constructor.
 */
package com.huawei.hms.mlsdk.tts;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.huawei.hms.mlkit.common.ha.HianalyticsLogProvider;
import com.huawei.hms.mlsdk.speech.AudioPlayer;
import com.huawei.hms.mlsdk.speech.SpeakerProvider;
import com.huawei.hms.mlsdk.speech.SpeechSynthesisController;
import com.huawei.hms.mlsdk.speech.TaskExecutor;
import com.huawei.hms.mlsdk.speech.TextBuilder;
import com.huawei.hms.mlsdk.speech.TtsEventTracker;
import com.huawei.hms.mlsdk.speech.TtsLog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

public class MLTtsEngine {
    /**
     * Mode values a caller may pass to speak; the engine hands the mode unchanged to the
     * controller's synthesize.
     */
    public static final int EXTERNAL_PLAYBACK = 2;
    public static final int OPEN_STREAM = 4;
    public static final int QUEUE_APPEND = 0;
    public static final int QUEUE_FLUSH = 1;
    public static final String TAG = "MLTtsEngine";
    /**
     * Listener for all progress, error and warning callbacks; while it is null every dispatch
     * below drops its event without logging, so events raised before setTtsCallback are lost.
     */
    public MLTtsCallback mOnProgressListener;
    /**
     * Synthesis mode copied from the config at construction; updateConfig does not change it, so
     * isOfflineMode and the language lowercasing stay as first chosen.
     */
    public String ttsMode;
    public SpeechSynthesisController synthesisController;
    /**
     * Bridges controller events to the listener. Each method does nothing unless both the listener
     * and taskId are non-null; otherwise it logs and then calls the listener. Lifecycle events
     * reach onEvent with fixed codes: start 1, resume 2, pause 3, stop 4, synthesis start 5,
     * synthesis end 6 and synthesis complete 7.
     */
    public SpeechSynthesisController.SynthesisCallback callback = new SpeechSynthesisController.SynthesisCallback() {
        @Override
        public void onDispatchAudioAvailable(String taskId, MLTtsAudioFragment audioFragment, int offset, Pair<Integer, Integer> range, Bundle bundle) {
            if (MLTtsEngine.this.mOnProgressListener != null && taskId != null) {
                StringBuilder message = new StringBuilder("CALLBACK:[").append(taskId).append("] onAudioAvailable, data[");
                // Logs the fragment's byte count rather than the audio itself; audioFragment and
                // range must be non-null here.
                message.append(audioFragment.getAudioData().length);
                message.append("], offset[");
                message.append(offset);
                message.append("], textStart[");
                message.append(range.first);
                message.append("], textEnd[");
                message.append(range.second);
                message.append("]");
                TtsLog.logInfo(MLTtsEngine.TAG, message.toString());
                MLTtsEngine.this.mOnProgressListener.onAudioAvailable(taskId, audioFragment, offset, range, bundle);
            }
        }

        @Override
        public void onDispatchError(String taskId, MLTtsError error) {
            if (MLTtsEngine.this.mOnProgressListener != null && taskId != null) {
                StringBuilder message = new StringBuilder("CALLBACK:[").append(taskId).append("] onDispatchError[");
                message.append(error.getErrorId());
                message.append("] ;");
                TtsLog.logInfo(MLTtsEngine.TAG, message.toString());
                MLTtsEngine.this.mOnProgressListener.onError(taskId, error);
                // The tracker is updated after the listener returns, with the error's text stored
                // under errMsg.
                Bundle bundle = new Bundle();
                bundle.putString("errMsg", error.toString());
                TtsEventTracker.SingletonHolder.INSTANCE.updateEvent(taskId, 6, bundle);
            }
        }

        @Override
        public void onDispatchPause(String taskId) {
            if (MLTtsEngine.this.mOnProgressListener != null && taskId != null) {
                TtsLog.logInfo(MLTtsEngine.TAG, "CALLBACK:[" + taskId + "] onDispatchPause;");
                MLTtsEngine.this.mOnProgressListener.onEvent(taskId, 3, null);
            }
        }

        @Override
        public void onDispatchRangeStart(String taskId, int start, int end) {
            if (MLTtsEngine.this.mOnProgressListener != null && taskId != null) {
                StringBuilder message = new StringBuilder("CALLBACK:[").append(taskId).append("] onDispatchRangestart[").append(start).append(",");
                message.append(end);
                message.append("];");
                TtsLog.logInfo(MLTtsEngine.TAG, message.toString());
                MLTtsEngine.this.mOnProgressListener.onRangeStart(taskId, start, end);
            }
        }

        @Override
        public void onDispatchResume(String taskId) {
            if (MLTtsEngine.this.mOnProgressListener != null && taskId != null) {
                TtsLog.logInfo(MLTtsEngine.TAG, "CALLBACK:[" + taskId + "] onDispatchResume;");
                MLTtsEngine.this.mOnProgressListener.onEvent(taskId, 2, null);
            }
        }

        @Override
        public void onDispatchStart(String taskId) {
            if (MLTtsEngine.this.mOnProgressListener != null && taskId != null) {
                TtsLog.logInfo(MLTtsEngine.TAG, "CALLBACK:[" + taskId + "] onDispatchStart;");
                MLTtsEngine.this.mOnProgressListener.onEvent(taskId, 1, null);
                TtsEventTracker.SingletonHolder.INSTANCE.updateEvent(taskId, 3, new Bundle());
            }
        }

        @Override
        public void onDispatchStop(String taskId, boolean interrupted) {
            if (MLTtsEngine.this.mOnProgressListener != null && taskId != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("interrupted", interrupted);
                StringBuilder message = new StringBuilder("CALLBACK:[").append(taskId).append("] onDispatchStop; interrupted[");
                message.append(interrupted);
                message.append("]");
                TtsLog.logInfo(MLTtsEngine.TAG, message.toString());
                MLTtsEngine.this.mOnProgressListener.onEvent(taskId, 4, bundle);
            }
        }

        @Override
        public void onDispatchSynthesisComplete(String taskId, boolean interrupted) {
            if (MLTtsEngine.this.mOnProgressListener != null && taskId != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("interrupted", interrupted);
                StringBuilder message = new StringBuilder("CALLBACK:[").append(taskId).append("] onDispatchSynthesisComplete; interrupted[");
                message.append(interrupted);
                message.append("]");
                TtsLog.logInfo(MLTtsEngine.TAG, message.toString());
                MLTtsEngine.this.mOnProgressListener.onEvent(taskId, 7, bundle);
                Bundle resultBundle = new Bundle();
                // The tracker records result as the negation of interrupted, so an interrupted
                // task is recorded as false. postEvent for the task then follows this final
                // updateEvent.
                resultBundle.putBoolean("result", !interrupted);
                TtsEventTracker.SingletonHolder.INSTANCE.updateEvent(taskId, 5, resultBundle);
                TtsEventTracker.SingletonHolder.INSTANCE.postEvent(taskId);
            }
        }

        @Override
        public void onDispatchSynthesisEnd(String taskId) {
            if (MLTtsEngine.this.mOnProgressListener != null && taskId != null) {
                TtsLog.logInfo(MLTtsEngine.TAG, "CALLBACK:[" + taskId + "] onDispatchSynthesisEnd");
                MLTtsEngine.this.mOnProgressListener.onEvent(taskId, 6, null);
                TtsEventTracker.SingletonHolder.INSTANCE.updateEvent(taskId, 2, new Bundle());
            }
        }

        @Override
        public void onDispatchSynthesisStart(String taskId) {
            if (MLTtsEngine.this.mOnProgressListener != null && taskId != null) {
                TtsLog.logInfo(MLTtsEngine.TAG, "CALLBACK:[" + taskId + "] onDispatchSynthesisStart");
                MLTtsEngine.this.mOnProgressListener.onEvent(taskId, 5, null);
                TtsEventTracker.SingletonHolder.INSTANCE.updateEvent(taskId, 1, new Bundle());
            }
        }

        @Override
        public void onDispatchWarn(String taskId, MLTtsWarn warn) {
            if (MLTtsEngine.this.mOnProgressListener != null && taskId != null) {
                StringBuilder message = new StringBuilder("CALLBACK:[").append(taskId).append("] onDispatchWarn[");
                message.append(warn);
                message.append("];");
                TtsLog.logInfo(MLTtsEngine.TAG, message.toString());
                MLTtsEngine.this.mOnProgressListener.onWarn(taskId, warn);
            }
        }
    };

    /**
     * Reads the mode once and builds the controller with the offline flag only when the mode is
     * exactly "offline"; any other value, including null, takes the online constructor. The
     * controller is started immediately, so the engine is running when the constructor returns.
     * config must be non-null.
     */
    public MLTtsEngine(MLTtsConfig config) {
        StringBuilder message = new StringBuilder("API:create instance [");
        message.append(this);
        message.append("] Version:[2.0.5.300]");
        TtsLog.logInfo(TAG, message.toString());
        this.ttsMode = config.getSynthesizeMode();
        if (isOfflineMode()) {
            this.synthesisController = new SpeechSynthesisController(this.callback, config, isOfflineMode());
        } else {
            this.synthesisController = new SpeechSynthesisController(this.callback, config);
        }
        startup();
    }

    private boolean isOfflineMode() {
        return TextUtils.equals(this.ttsMode, "offline");
    }

    private void startup() {
        this.synthesisController.start();
    }

    /**
     * Collects the distinct languages of the current speaker list in first-seen order using a
     * LinkedHashSet. In offline mode each language is lowercased with Locale.ENGLISH so case
     * variants merge: speakers "en-US", "EN-us" and "zh-CN" give ["en-us", "zh-cn"], while online
     * the same input gives three entries.
     */
    public List<String> getLanguages() {
        List<MLTtsSpeaker> speakers = getSpeakers();
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        if (speakers.size() > 0) {
            for (MLTtsSpeaker speaker : speakers) {
                linkedHashSet.add(isOfflineMode() ? speaker.getLanguage().toLowerCase(Locale.ENGLISH) : speaker.getLanguage());
            }
        }
        return new ArrayList(linkedHashSet);
    }

    /**
     * Returns the speakers whose language equals the given one, after the same offline lowercasing
     * that getLanguages applies, so offline lookups ignore case. An empty language, an empty
     * speaker list or a language absent from getLanguages yields an empty list, never null. The
     * speaker list is loaded twice: once here and once inside getLanguages.
     */
    public List<MLTtsSpeaker> getSpeaker(String language) {
        String normalizedLanguage;
        if (isOfflineMode()) {
            normalizedLanguage = language.toLowerCase(Locale.ENGLISH);
        } else {
            normalizedLanguage = language;
        }
        List<MLTtsSpeaker> speakers = getSpeakers();
        ArrayList arrayList = new ArrayList();
        if (!(speakers.isEmpty() || TextUtils.isEmpty(normalizedLanguage))) {
            List<String> languages = getLanguages();
            if (!languages.isEmpty() && languages.contains(normalizedLanguage)) {
                for (MLTtsSpeaker speaker : speakers) {
                    if (TextUtils.equals(normalizedLanguage, isOfflineMode() ? speaker.getLanguage().toLowerCase(Locale.ENGLISH) : speaker.getLanguage())) {
                        arrayList.add(speaker);
                    }
                }
            }
        }
        return arrayList;
    }

    public List<MLTtsSpeaker> getSpeakers() {
        // Chooses by the controller's offlineMode flag: offline speakers are loaded, while online
        // ones come from the provider's cache. Wrapping them in a new ArrayList gives the caller
        // its own list, so adding or removing entries does not alter the provider's list.
        return new ArrayList(this.synthesisController.offlineMode ? SpeakerProvider.getInstance().loadOfflineSpeakers() : SpeakerProvider.getInstance().getCachedSpeakers());
    }

    public int isLanguageAvailable(String language) {
        return this.synthesisController.checkLanguage(language);
    }

    /**
     * Posts message 5 to the controller only when checkNotShutdown passes; resume and stop follow
     * the same pattern with 6 and 7.
     */
    public void pause() {
        StringBuilder message = new StringBuilder("[");
        message.append(this);
        message.append("] API:pause");
        TtsLog.logInfo(TAG, message.toString());
        SpeechSynthesisController speechSynthesisController = this.synthesisController;
        if (speechSynthesisController.checkNotShutdown("null")) {
            speechSynthesisController.postMessage(5);
        }
    }

    public void resume() {
        StringBuilder message = new StringBuilder("[");
        message.append(this);
        message.append("] API:resume");
        TtsLog.logInfo(TAG, message.toString());
        SpeechSynthesisController speechSynthesisController = this.synthesisController;
        if (speechSynthesisController.checkNotShutdown("null")) {
            speechSynthesisController.postMessage(6);
        }
    }

    public void setTtsCallback(MLTtsCallback callback) {
        this.mOnProgressListener = callback;
    }

    /**
     * Tears the controller down in a fixed order, and only when checkNotShutdown passes. The
     * shutdown flag is set first, then event tracking is stopped and cleared if it was enabled.
     * Next, started is cleared and the controller's condition signalled, so a thread waiting on it
     * wakes and can see started is false. Only after that are the synthesizer stopped, data
     * cleared, the audio player released and the threads quit.
     */
    public void shutdown() {
        StringBuilder message = new StringBuilder("[");
        message.append(this);
        message.append("] API:shutdown");
        TtsLog.logInfo(TAG, message.toString());
        SpeechSynthesisController speechSynthesisController = this.synthesisController;
        if (speechSynthesisController.checkNotShutdown("null")) {
            speechSynthesisController.shutdown = true;
            TtsEventTracker eventTracker = TtsEventTracker.SingletonHolder.INSTANCE;
            if (eventTracker.enabled) {
                TtsLog.logInfo("HaAdapter", "Stop ha moudle");
                HianalyticsLogProvider.getInstance().reportAndCancelTimer("MLKitTts");
                eventTracker.events.clear();
                eventTracker.enabled = false;
            }
            speechSynthesisController.started = false;
            // Condition.signal must be called while holding its lock; unlock sits in finally so an
            // exception cannot leave the lock held.
            speechSynthesisController.lock.lock();
            try {
                speechSynthesisController.condition.signal();
            } finally {
                speechSynthesisController.lock.unlock();
            }
            // Stops whichever synthesizer the controller uses, offline or cloud, before its data
            // is cleared.
            if (speechSynthesisController.offlineMode) {
                speechSynthesisController.offlineEngine.stopSpeechSynthesis();
            } else {
                speechSynthesisController.cloudSynthesizer.stopSpeechSynthesis();
            }
            speechSynthesisController.clearData();
            AudioPlayer audioPlayer = speechSynthesisController.audioPlayer;
            // The released flag makes this block run at most once per player. isNeedPlaying is
            // cleared and dataAvailable signalled before the sink is released, so a playback
            // thread waiting for data wakes before its sink goes away.
            if (!audioPlayer.released) {
                TtsLog.logInfo("AudioPlayer", TextBuilder.newBuilder("Destroy play; current state:").append(audioPlayer.sink.getPlayState()).toString());
                audioPlayer.released = true;
                audioPlayer.stop();
                audioPlayer.isNeedPlaying = false;
                audioPlayer.lock.lock();
                try {
                    audioPlayer.dataAvailable.signal();
                } finally {
                    audioPlayer.lock.unlock();
                }
                audioPlayer.sink.release();
                audioPlayer.sink.setPlaybackPositionUpdateListener(null);
                audioPlayer.handlerThread.quit();
            }
            speechSynthesisController.controllerThread.quit();
            // The executor comes from a static holder, so shutdownNow here acts on that shared
            // executor as a whole, not only on this engine's tasks.
            TaskExecutor.InstanceHolder.INSTANCE.executor.shutdownNow();
        }
    }

    /**
     * Rejects null or empty text before touching the controller: the listener, if set, gets
     * ERR_ILLEGAL_PARAMETER with an empty task id, and "" is returned instead of a task id.
     * Otherwise only the text length and mode are logged, and the controller's task id is returned
     * so later callbacks can be matched to it.
     */
    public String speak(String text, int mode) {
        if (TextUtils.isEmpty(text)) {
            MLTtsError error = new MLTtsError.Builder().setErrorId(MLTtsError.ERR_ILLEGAL_PARAMETER).setErrorMsg("please input correct text").build();
            if (this.mOnProgressListener != null) {
                this.mOnProgressListener.onError("", error);
            }
            return "";
        }
        StringBuilder message = new StringBuilder("[");
        message.append(this);
        message.append("] API:speak text[");
        message.append(text.length());
        message.append("] | Mode[");
        message.append(mode);
        message.append("]");
        TtsLog.logInfo(TAG, message.toString());
        String taskId = this.synthesisController.synthesize(text, mode);
        StringBuilder resultMessage = new StringBuilder("[");
        resultMessage.append(this);
        resultMessage.append("] API:speak return ID [");
        resultMessage.append(taskId);
        resultMessage.append("]");
        TtsLog.logInfo(TAG, resultMessage.toString());
        return taskId;
    }

    public void stop() {
        StringBuilder message = new StringBuilder("[");
        message.append(this);
        message.append("] API:stop");
        TtsLog.logInfo(TAG, message.toString());
        SpeechSynthesisController speechSynthesisController = this.synthesisController;
        if (speechSynthesisController.checkNotShutdown("null")) {
            speechSynthesisController.postMessage(7);
        }
    }

    /**
     * Logs the whole config through its toString and hands it to the controller; the engine's own
     * ttsMode is left unchanged.
     */
    public void updateConfig(MLTtsConfig config) {
        StringBuilder message = new StringBuilder("[");
        message.append(this);
        message.append("] API:updateConfig ");
        message.append(config);
        TtsLog.logInfo(TAG, message.toString());
        this.synthesisController.updateConfig(config);
    }
}
