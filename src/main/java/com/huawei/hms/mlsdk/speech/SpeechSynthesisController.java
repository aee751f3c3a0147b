/*
 * Coordinates text-to-speech requests from input checks through synthesis to playback. synthesize
 * validates the text and the mode bits, then hands each request as a TtsEvent to synthesisHandler.
 * On the engine thread, ControllerHandler loops and waits on condition until either a pending
 * event can be started or an audio frame can be handled. init creates only one engine, the offline
 * engine or the cloud synthesizer, chosen by offlineMode. Frames built by
 * SynthesisEngine.emitAudioFrame enter audioSegments through addSegment, and processSegment turns
 * them into player commands, queued audio and stream callbacks; taskHistory decides which task ids
 * are still live.
 */
package com.huawei.hms.mlsdk.speech;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.huawei.hms.mlkit.common.ha.HianalyticsLogProvider;
import com.huawei.hms.mlsdk.common.MLApplication;
import com.huawei.hms.mlsdk.tts.MLTtsAudioFragment;
import com.huawei.hms.mlsdk.tts.MLTtsConfig;
import com.huawei.hms.mlsdk.tts.MLTtsEngine;
import com.huawei.hms.mlsdk.tts.MLTtsError;
import com.huawei.hms.mlsdk.tts.MLTtsWarn;
import com.huawei.hms.mlsdk.tts.engine.offline.SynthesisEngineOffline;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SpeechSynthesisController
{

    /**
     * Guards condition: the controller loop waits on it, and notifyControllerThread takes it to
     * signal.
     */
    public Lock lock = new ReentrantLock();

    /**
     * Signalled when new work may be ready. The loop re-checks isReadyToStart and
     * hasPlayableSegment after every wake-up, so a spurious or extra signal does no harm.
     */
    public Condition condition = lock.newCondition();

    /**
     * Bound to this controller. Engines receive it in start(), and SynthesisEngine casts it to
     * EngineEventHandler to reach addSegment.
     */
    public EngineListener engineListener = new EngineEventHandler(this);

    public SynthesisCallback callback;

    /**
     * Installed as the player's listener in start(), which also calls it directly when no
     * AudioTrack could be created.
     */
    public PlayerCallback playerCallback = new AudioPlayHandler(this);

    /**
     * Chooses the offline engine or the cloud synthesizer. init creates only the chosen one, so
     * the other field stays null.
     */
    public boolean offlineMode = false;

    /**
     * The head of its pendingTasks decides readiness in isReadyToStart and is polled by
     * dispatchNextEvent.
     */
    public TaskQueue eventQueue;

    public SynthesisEngineOffline offlineEngine;

    public CloudSynthesizer cloudSynthesizer;

    public EngineThread engineThread;

    public AudioPlayer audioPlayer;

    public AudioDecoder decoder;

    public MLTtsConfig ttsConfig;

    /**
     * Set by notifyControllerThread and cleared by clearData. While it is false, no event is
     * dispatched and no audio frame is played.
     */
    public volatile boolean started = false;

    /**
     * Once set, synthesize reports an error instead of queueing, the controller loop ends and
     * quits its looper, and getHandler returns null.
     */
    public volatile boolean shutdown = false;

    /**
     * True while one audio frame is being handed off or decoded. While it is set, no further frame
     * is taken from audioSegments.
     */
    public volatile boolean audioPlaying = false;

    /**
     * Reset to zero whenever a task-start frame is processed.
     */
    public volatile int segmentIndex = 0;

    /**
     * Both flags feed isReadyToStart. A new event starts only when the engine is idle and, unless
     * the event plays externally, earlier audio has drained.
     */
    public boolean audioDrained = true;

    public boolean engineIdle = true;

    /**
     * Cleared at the top of each controller loop pass and set once the wait is over.
     * notifyControllerThread skips the signal while it is set, because the loop re-checks its
     * conditions before it waits again.
     */
    public volatile boolean waitingForSignal = false;

    /**
     * Ids of live tasks; frames whose id is not present are dropped. Iteration and removal happen
     * while synchronized on the map itself.
     */
    public final Map<String, Integer> taskHistory = new HashMap<>();

    /**
     * Frames from the engines, taken one at a time by processSegment on the engine thread.
     */
    public volatile Queue<AudioFrame> audioSegments = new ConcurrentLinkedQueue<>();

    /**
     * dispatchNextEvent sets this together with playStartTime. The first PCM frame handed to the
     * player clears it and logs the delay.
     */
    public boolean waitingFirstFrame;

    public long playStartTime = 0L;

    /**
     * Maps codes reported by the engines to public MLTtsError ids; initEngineErrorCodes fills it.
     */
    public Map<Integer, Integer> engineErrorCodes = new HashMap<>();

    /**
     * Maps player-side codes to public MLTtsError ids; start() fills it.
     */
    public Map<Integer, Integer> sdkErrorCodes = new HashMap<>();

    /**
     * Runs the looper for synthesisHandler, which receives every posted message. Both stay null
     * until start() runs.
     */
    public HandlerThread controllerThread = null;

    public Handler synthesisHandler = null;

    /**
     * Uses online mode.
     */
    public SpeechSynthesisController(SynthesisCallback callback, MLTtsConfig config)
    {
        init(callback, config, false);
    }

    /**
     * The field keeps the mode for later checks in start, updateConfig and checkLanguage, while
     * init decides from its argument.
     */
    public SpeechSynthesisController(SynthesisCallback callback, MLTtsConfig config, boolean offlineMode)
    {
        this.offlineMode = offlineMode;
        init(callback, config, offlineMode);
    }

    /**
     * The defaults built here are overridden by anything set in the caller's config through
     * attach. The player is fixed at 16000 Hz, mono, 16-bit PCM.
     */
    public final void init(SynthesisCallback callback, MLTtsConfig callbackConfig, boolean offlineMode)
    {
        this.callback = callback;
        if (offlineMode)
        {
            // Offline defaults leave the language and the speaker to the caller's config.
            ttsConfig = new MLTtsConfig().setVolume(1F).setSpeed(1f).setSynthesizeMode("offline");
            ttsConfig.attach(callbackConfig);
            offlineEngine = new SynthesisEngineOffline();
        }
        else
        {
            // Online defaults; setVoiceName later turns Female-zh into zh-Hans-st-1 through
            // VoiceMap.
            ttsConfig = new MLTtsConfig().setVolume(1F).setSpeed(1f).setLanguage("zh-Hans").setPerson("Female-zh").setSynthesizeMode("online");
            ttsConfig.attach(callbackConfig);
            cloudSynthesizer = new CloudSynthesizer();
        }
        PlayerSetting playerSetting = new PlayerSetting();
        playerSetting.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        playerSetting.sampleRateInHz = 16000;
        playerSetting.channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        playerSetting.playMode = AudioTrack.MODE_STREAM;
        playerSetting.streamType = AudioManager.STREAM_MUSIC;
        // The player is only created here; start() launches its thread.
        audioPlayer = new AudioPlayer(playerSetting);
        eventQueue = new TaskQueue();

    }

    /**
     * A null config changes nothing. Otherwise the merged config goes to whichever engine exists,
     * with pitch fixed at 1, which SynthesisOptions scales to 5.0.
     */
    public void updateConfig(MLTtsConfig config)
    {
        if (config == null)
        {
            return;
        }
        ttsConfig.attach(config);
        if (offlineMode)
        {
            SynthesisOptions ttsRequest = new SynthesisOptions().setPitch(1f).setSpeed(ttsConfig.getSpeed())
                    .setVolume(ttsConfig.getVolume()).setVoiceName(ttsConfig.getPerson());
            ttsRequest.language = ttsConfig.getLanguage();
            // The offline engine always gets compat level 2 and the language. The online branch
            // instead derives the level from the voice name and sends no language.
            ttsRequest.compatLevel = 2;
            offlineEngine.updateConfig(ttsRequest);
        }
        else
        {
            SynthesisOptions ttsRequest = new SynthesisOptions().setPitch(1f).setSpeed(ttsConfig.getSpeed())
                    .setVolume(ttsConfig.getVolume()).setVoiceName(ttsConfig.getPerson());
            ttsRequest.compatLevel = RemoteTtsUtil.getCompatLevel(ttsRequest.voiceName);
            cloudSynthesizer.setOptions(ttsRequest);
        }
    }

    /**
     * Always returns the new task id, even when the request is refused, so callers can match later
     * errors to it. Checks run in this order: shutdown, device, text, offline language-speaker
     * match, then mode bits. Refusals after the shutdown check are posted as message 8 with
     * taskId, errId and errMsg.
     */
    public String synthesize(String originText, int strategy)
    {
        // The task id is the current time followed by three random digits.
        StringBuilder taskIdBuilder = new StringBuilder().append(System.currentTimeMillis());
        // For example, a time of 123456 and drawn digits 0, 4 and 7 give the id 123456047. If no
        // generator is available, the suffix stays empty and the id is the time alone.
        int randomLength = 3;
        StringBuilder builder = new StringBuilder(randomLength);
        String CHARS = "0123456789";
        try
        {
            SecureRandom random;
            // getInstanceStrong exists only from API 26; older devices use SHA1PRNG.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                random = SecureRandom.getInstanceStrong();
            }
            else
            {
                random = SecureRandom.getInstance("SHA1PRNG");
            }
            for (int i = 0; i < randomLength; i++)
            {
                builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
            }
        }
        catch (NoSuchAlgorithmException e)
        {
            TtsLog.logInfo("Utils", "generateRandomString exception e: " + e.getMessage());
        }
        taskIdBuilder.append(builder.toString());
        String id = taskIdBuilder.toString();
        // After shutdown, the error goes straight to the callback and nothing is posted.
        if (!checkNotShutdown(id))
        {
            return id;
        }
        // When platformCode is -1 and the device check fails, the request is refused with error
        // 11306.
        if (DeviceChecker.platformCode == -1 && !DeviceChecker.isHuaweiPhone())
        {

            final Bundle data = new Bundle();
            data.putString("taskId", id);
            data.putInt("errId", 11306);
            data.putString("errMsg", "Not supported on non-Huawei phones.");
            postMessageWithData(8, "0106", data);
            return id;

        }
        boolean isTextLegal;
        if (!TextUtils.isEmpty(originText))
        {
            // Decoding the UTF-8 bytes gives back a different string only when the text holds
            // chars that UTF-8 cannot encode, such as an unpaired surrogate, which the encoder
            // replaces.
            isTextLegal = originText.equals(new String(originText.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8));
            if (!isTextLegal)
            {
                TtsLog.logWarning("SpeechSynthesisController", "Text not UTF-8");
            }
        }
        else
        {
            // Null or empty text is refused as an illegal parameter.
            isTextLegal = false;
        }
        if (!isTextLegal)
        {

            final Bundle data = new Bundle();
            data.putString("taskId", id);
            data.putInt("errId", MLTtsError.ERR_ILLEGAL_PARAMETER);
            data.putString("errMsg", "Input text error.");
            postMessageWithData(8, "0106", data);
            return id;

        }
        // Offline mode requires the speaker name to contain the language, compared in lower case.
        // Language en-US passes with speaker en-US-st-1 and fails with zh-Hans-st-1. An empty
        // language or speaker skips the check.
        if (ttsConfig.getSynthesizeMode().equals("offline") &&
                !TextUtils.isEmpty(ttsConfig.getLanguage()) && !TextUtils.isEmpty(ttsConfig.getPerson()))
        {
            String language = ttsConfig.getLanguage();
            String speaker = ttsConfig.getPerson();
            language = language.toLowerCase(Locale.ENGLISH);
            boolean isMatch = speaker.toLowerCase(Locale.ENGLISH).contains(language);
            if (!isMatch)
            {

                final Bundle data = new Bundle();
                data.putString("taskId", id);
                data.putInt("errId", MLTtsError.ERR_ILLEGAL_PARAMETER);
                data.putString("errMsg", "The language doesn't match the speaker.");
                postMessageWithData(8, "0106", data);
                return id;

            }
        }
        // A flush request posts message 7 before the event, and the event itself follows 100 ms
        // later.
        if (isQueueFlush(strategy))
        {
            postMessage(7);
        }
        // Bit 1 requests external playback, bit 2 requests the audio stream.
        boolean isExternalPlayBack = (strategy & MLTtsEngine.EXTERNAL_PLAYBACK) == MLTtsEngine.EXTERNAL_PLAYBACK;
        boolean isPrintStream = (strategy & MLTtsEngine.OPEN_STREAM) == MLTtsEngine.OPEN_STREAM;
        // External playback without the stream bit is refused: such frames skip the internal
        // player and, without printStream, would reach no one.
        if (isExternalPlayBack && !isPrintStream)
        {

            final Bundle data = new Bundle();
            data.putString("taskId", id);
            data.putInt("errId", MLTtsError.ERR_ILLEGAL_PARAMETER);
            data.putString("errMsg", "Incorrect input mode.");
            postMessageWithData(8, "0106", data);
            return id;
        }
        String locale = ttsConfig.getLanguage();
        String speaker = ttsConfig.getPerson();
        boolean isFlushMode = isQueueFlush(strategy);
        // flushMode repeats the QUEUE_FLUSH bit so later stages can read it from the event.
        TtsEvent event = new TtsEvent(originText, locale, speaker, id, isExternalPlayBack, isPrintStream, isFlushMode);
        if (isQueueFlush(strategy))
        {
            Message message = Message.obtain();
            message.what = 4;
            message.obj = event;
            synthesisHandler.sendMessageDelayed(message, 100);
        }
        else
        {
            Message message = Message.obtain();
            message.what = 4;
            message.obj = event;
            synthesisHandler.sendMessage(message);
        }
        return id;
    }


    /**
     * Must run before synthesize(). It creates the engine thread and synthesisHandler. The
     * analytics timer is started at most once, guarded by tracker.enabled.
     */
    public void start()
    {
        TtsEventTracker tracker = TtsEventTracker.SingletonHolder.INSTANCE;
        Context appContext = MLApplication.getInstance().getAppContext();
        // Analytics start only when the log provider does not forbid logging for this app. Setting
        // enabled then keeps later calls from starting it again.
        if (!tracker.enabled && !HianalyticsLogProvider.getInstance().sdkForbiddenHiLog(appContext.getApplicationContext()))
        {
            TtsLog.logInfo("HaAdapter", "Start ha moudle");
            HianalyticsLogProvider.getInstance().initTimer("MLKitTts");
            tracker.enabled = true;
        }
        // Both branches give the engine its listener and options, fill the engine error map and
        // fetch speakers. Only the offline branch sets the language and compat level 2.
        if (offlineMode)
        {
            SynthesisOptions ttsRequest = new SynthesisOptions().setVoiceName(ttsConfig.getPerson()).setPitch(1f)
                    .setSampleRate(16000).setSpeed(ttsConfig.getSpeed()).setVolume(ttsConfig.getVolume())
                    .setLanguage(ttsConfig.getLanguage());
            ttsRequest.compatLevel = 2;
            offlineEngine.setListener(engineListener);
            offlineEngine.updateConfig(ttsRequest);
            initEngineErrorCodes();
            SpeakerProvider.getInstance().fetchOfflineModels(new SpeakerListInitListener(this));
        }
        else
        {
            SynthesisOptions ttsRequest = new SynthesisOptions().setVoiceName(ttsConfig.getPerson()).setPitch(1f)
                    .setSampleRate(16000).setSpeed(ttsConfig.getSpeed()).setVolume(ttsConfig.getVolume());
            ttsRequest.compatLevel = RemoteTtsUtil.getCompatLevel(ttsRequest.voiceName);
            cloudSynthesizer.listener = engineListener;
            cloudSynthesizer.setOptions(ttsRequest);
            initEngineErrorCodes();
            SpeakerProvider.getInstance().fetchSpeakerList(new SpeakerListReadyListener(this));
        }
        audioPlayer.listener = playerCallback;
        // Without an AudioTrack, error 11399 is reported through the player callback and the
        // player thread is never started.
        if (audioPlayer.noTrack)
        {
            ((AudioPlayHandler) playerCallback).onPlayerError("", 11399, "System AudioTrack error!");
        }
        if (!audioPlayer.noTrack)
        {
            audioPlayer.isNeedPlaying = true;
            audioPlayer.paused = false;
            audioPlayer.playerThread = audioPlayer.new PlayerThread();
            TaskExecutor.InstanceHolder.INSTANCE.execute(audioPlayer.playerThread);
            audioPlayer.sink.setPlaybackPositionUpdateListener(new PlaybackPositionListener(audioPlayer));
        }
        // Codes 200 to 202 all map to a player failure; 299 maps to unknown.
        sdkErrorCodes.put(299, MLTtsError.ERR_UNKNOWN);
        sdkErrorCodes.put(202, MLTtsError.ERR_AUDIO_PLAYER_FAILED);
        sdkErrorCodes.put(200, MLTtsError.ERR_AUDIO_PLAYER_FAILED);
        sdkErrorCodes.put(201, MLTtsError.ERR_AUDIO_PLAYER_FAILED);
        // The engine thread hosts ControllerHandler. notifyControllerThread then waits in
        // getHandler until that handler exists and posts message 2 to start the controller loop.
        engineThread = new EngineThread();
        TaskExecutor.InstanceHolder.INSTANCE.execute(engineThread);
        notifyControllerThread();
        // synthesisHandler is created last, so synthesize and the post methods must not run before
        // this point.
        controllerThread = new HandlerThread("ControllerThread");
        controllerThread.start();
        synthesisHandler = new SynthesisHandler(this, controllerThread.getLooper());
    }

    /**
     * Several engine codes share one public id. For example, 7003, 7006, 7008 and 7009 all become
     * ERR_SPEECH_SYNTHESIS_FAILED.
     */
    public final void initEngineErrorCodes()
    {
        engineErrorCodes.put(7001, MLTtsError.ERR_AUTHORIZE_FAILED);
        engineErrorCodes.put(7010, MLTtsError.ERR_AUTHORIZE_TOKEN_INVALIDE);
        engineErrorCodes.put(7002, MLTtsError.ERR_ILLEGAL_PARAMETER);
        engineErrorCodes.put(7003, MLTtsError.ERR_SPEECH_SYNTHESIS_FAILED);
        engineErrorCodes.put(7008, MLTtsError.ERR_SPEECH_SYNTHESIS_FAILED);
        engineErrorCodes.put(7009, MLTtsError.ERR_SPEECH_SYNTHESIS_FAILED);
        engineErrorCodes.put(7006, MLTtsError.ERR_SPEECH_SYNTHESIS_FAILED);
        engineErrorCodes.put(7011, MLTtsError.ERR_AUTHORIZE_FAILED);
        engineErrorCodes.put(7005, MLTtsError.ERR_INSUFFICIENT_BALANCE);
        engineErrorCodes.put(100, MLTtsError.ERR_SPEECH_SYNTHESIS_FAILED);
        engineErrorCodes.put(101, MLTtsError.ERR_SPEECH_SYNTHESIS_FAILED);
        engineErrorCodes.put(102, MLTtsError.ERR_SPEECH_SYNTHESIS_FAILED);
        engineErrorCodes.put(103, MLTtsError.ERR_INTERNAL);
        engineErrorCodes.put(104, MLTtsError.ERR_NET_CONNECT_FAILED);
        engineErrorCodes.put(105, MLTtsError.ERR_NET_CONNECT_FAILED);
        engineErrorCodes.put(198, MLTtsError.ERR_INTERNAL);
        engineErrorCodes.put(199, MLTtsError.ERR_UNKNOWN);
    }

    /**
     * The second argument is true in online mode; the result comes straight from SpeakerProvider.
     */
    public int checkLanguage(String language)
    {
        return SpeakerProvider.getInstance().checkLanguageAvailable(language, !offlineMode);
    }

    /**
     * Sets started, makes sure a message 2 is pending on the engine thread so the controller loop
     * runs, and wakes the loop if it is waiting. getHandler may block here until the engine thread
     * has created its handler.
     */
    public final void notifyControllerThread()
    {
        started = true;
        if (engineThread != null)
        {
            Handler handler = engineThread.getHandler();
            if (handler != null && !handler.hasMessages(2))
            {
                handler.sendEmptyMessage(2);
            }
        }
        if (waitingForSignal)
        {
            return;
        }
        TtsLog.logDebug("SpeechSynthesisController", "notifyStartThread");
        lock.lock();
        try
        {
            condition.signal();
        }
        finally
        {
            lock.unlock();
        }
    }


    /**
     * Handles at most one frame per call. Checks run in this order: task end, task start,
     * range frame, audio. Frames with externalPlayback set never reach the internal player.
     */
    public final void processSegment()
    {
        // Same test as hasPlayableSegment. poll can still return null, so both are checked.
        boolean hasPlayableSegment = !audioSegments.isEmpty() && !audioPlaying;
        if (!hasPlayableSegment)
        {
            return;
        }
        TtsLog.logDebug("SpeechSynthesisController", "isAudioDrain=" + audioDrained + "; isEngineFree=" + engineIdle);
        AudioFrame audioSegment = audioSegments.poll();
        if (audioSegment == null)
        {
            return;
        }
        String taskId = audioSegment.taskId;
        // An end frame ends the task: its id is removed, so later frames for it are dropped.
        // Completion is reported here only when the end is not interrupted; interrupted
        // completions come from clearData.
        if (audioSegment.isTaskEnd())
        {
            // Event 1 goes to the player first, then the end frame itself is queued behind the
            // audio.
            if (!audioSegment.externalPlayback)
            {
                audioPlayer.onSegmentEvent(1, taskId, null);
                audioPlayer.enqueueFrame(audioSegment);
            }
            if (isTaskActive(taskId))
            {
                TtsLog.logInfo("SpeechSynthesisController", "TaskId:" + taskId + "is Exist");
                synchronized (taskHistory)
                {
                    if (!audioSegment.isEndInterrupted())
                    {
                        callback.onDispatchSynthesisComplete(taskId, audioSegment.isEndInterrupted());
                    }
                    TtsLog.logInfo("SpeechSynthesisController", "processSegment one audioSegment.isEndInterrupted(): " + audioSegment.isEndInterrupted());
                    taskHistory.remove(taskId);
                }
            }
        }
        else if (audioSegment.taskStart)
        {
            // A new task restarts the segment count.
            segmentIndex = 0;
            if (!audioSegment.externalPlayback)
            {
                audioPlayer.onSegmentEvent(0, taskId, null);
            }
        }
        else if (audioSegment.rangeEvent && !audioSegment.externalPlayback)
        {
            // The text range reaches the player as event 2 with rangeStart and rangeEnd.
            Bundle bundle = new Bundle();
            bundle.putInt("rangeStart", audioSegment.rangeStart);
            bundle.putInt("rangeEnd", audioSegment.rangeEnd);
            audioPlayer.onSegmentEvent(2, taskId, bundle);
        }
        else
        {
            // Audio for a cancelled task, or audio arriving while the controller is stopped, is
            // dropped without reaching the callback.
            if (!isTaskActive(taskId) || !started)
            {
                TtsLog.logInfo("SpeechSynthesisController", "The Task " + taskId + " to be processed has been canceled!");
                TtsLog.logDebug("SpeechSynthesisController", "processSegment two audioSegment.isEndInterrupted(): " + audioSegment.isEndInterrupted());
                return;
            }
            // Keeps any further frame from being taken until this one has been handed off.
            audioPlaying = true;
            if (audioSegment.encoding == AudioFormat.ENCODING_PCM_16BIT)
            {
                if (audioSegment.printStream)
                {
                    // Mono 16-bit PCM, matching the player settings from init.
                    MLTtsAudioFragment audioFragment = new MLTtsAudioFragment.Builder().setAudioData(audioSegment.getPcm())
                            .setSampleRateInHz(16000).setChannelInfo(AudioFormat.CHANNEL_OUT_MONO)
                            .setAudioFormat(AudioFormat.ENCODING_PCM_16BIT).build();
                    Pair<Integer, Integer> range = new Pair<>(audioSegment.rangeStart, audioSegment.rangeEnd);
                    callback.onDispatchAudioAvailable(taskId, audioFragment, audioSegment.frameIndex, range, null);
                }
                if (!audioSegment.externalPlayback)
                {
                    audioPlayer.enqueueFrame(audioSegment);
                    if (waitingFirstFrame)
                    {
                        waitingFirstFrame = false;
                        // For example, a start at 1000 ms and a first frame at 1350 ms log 350ms.
                        long costTime = System.currentTimeMillis() - playStartTime;
                        TtsLog.logInfo("SpeechSynthesisController", "Time cost for the first frame playback delay: " + costTime + "ms");
                    }
                }
                // PCM needs no decoding, so the flag is cleared and the loop is woken right away.
                audioPlaying = false;
                notifyControllerThread();
            }
            else
            {
                // Segments in other formats are decoded before playback.
                long cacheTag = System.currentTimeMillis();
                // Each non-PCM frame gets a new decoder. audioPlaying stays true, so no other
                // frame is taken while the decoder runs. cacheTag hands the decode start time to
                // DecoderListener.
                decoder = null;
                decoder = new AudioDecoder();
                decoder.setInput(audioSegment);
                decoder.listener = new DecoderListener(this, cacheTag);
                decoder.start();
            }
        }
    }

    /**
     * Ready means at least one pending event, an idle engine, and either an externally played head
     * or drained audio. With engineIdle true and audioDrained false, an external-playback head is
     * ready but an internal one waits.
     */
    public final boolean isReadyToStart()
    {
        TtsLog.logDebug("SpeechSynthesisController", "isAudioDrain=" + audioDrained + " ; hasNextEvent[" + eventQueue.pendingTasks.size() + "]; isEngineFree=" + engineIdle);
        TtsEvent head;
        if (eventQueue.pendingTasks.isEmpty())
        {
            head = null;
        }
        else
        {
            head = eventQueue.pendingTasks.peek();
        }
        if (head == null)
        {
            TtsLog.logInfo("SpeechSynthesisController", "isReadyToStartSynthesis(), head is null");
            return false;
        }
        return !eventQueue.pendingTasks.isEmpty() && engineIdle && (head.externalPlayback || audioDrained);
    }

    /**
     * Clears started so nothing new is dispatched, and drops all queued events and frames. Every
     * live task is reported complete with isInterrupted true and then forgotten, and a running
     * decoder is marked cancelled.
     */
    public final void clearData()
    {
        started = false;
        int oldSize = eventQueue.pendingTasks.size();
        eventQueue.pendingTasks.clear();
        TtsLog.logInfo("SpeechSynthesisController", "Data clear eventManager[" + oldSize + "] taskHistory[" + taskHistory.size() + "]");
        audioSegments.clear();
        synchronized (taskHistory)
        {
            for (String taskId : taskHistory.keySet())
            {
                TtsLog.logInfo("SpeechSynthesisController", "clearData():");
                callback.onDispatchSynthesisComplete(taskId, true);
            }
            taskHistory.clear();
        }
        if (decoder != null)
        {
            decoder.cancelled = true;
        }
    }

    /**
     * A task stays live until its end frame is processed or clearData runs.
     */
    public final boolean isTaskActive(String taskId)
    {
        return taskHistory.containsKey(taskId);
    }

    public static boolean hasPlayableSegment(SpeechSynthesisController controller)
    {
        return !controller.audioSegments.isEmpty() && !controller.audioPlaying;
    }

    /**
     * Does nothing while stopped or when no event is pending. Otherwise it takes one event and
     * starts it on the engine for the current mode. It then records the start time for the
     * first-frame delay and sends language, voice name and text length to the tracker as event 0.
     */
    public static void dispatchNextEvent(SpeechSynthesisController controller)
    {
        if (!controller.started)
        {
            return;
        }
        TtsEvent nextEvent;
        if (controller.eventQueue.pendingTasks.isEmpty())
        {
            nextEvent = null;
        }
        else
        {
            nextEvent = controller.eventQueue.pendingTasks.poll();
        }
        if (nextEvent == null)
        {
            return;
        }
        if (controller.offlineMode)
        {
            controller.offlineEngine.startSpeechSynthesis(nextEvent);
        }
        else
        {
            controller.cloudSynthesizer.startSpeechSynthesis(nextEvent);
        }
        controller.playStartTime = System.currentTimeMillis();
        controller.waitingFirstFrame = true;
        Bundle data = new Bundle();
        data.putString("language", nextEvent.locale);
        data.putString("voiceName", controller.ttsConfig.getPerson());
        data.putInt("textLen", nextEvent.text.length());
        TtsEventTracker.SingletonHolder.INSTANCE.updateEvent(nextEvent.taskId, 0, data);
    }

    /**
     * Returns true while running. After shutdown it reports ERR_SPEECH_SYNTHESIS_FAILED for the id
     * directly through the callback and returns false.
     */
    public final boolean checkNotShutdown(String taskId)
    {
        if (!shutdown)
        {
            return true;
        }
        else
        {
            MLTtsError error = new MLTtsError.Builder().setErrorId(MLTtsError.ERR_SPEECH_SYNTHESIS_FAILED)
                    .setErrorMsg("The engine has been shutdown.").build();
            callback.onDispatchError(taskId, error);
        }
        return false;
    }

    /**
     * True when every bit of QUEUE_FLUSH is set in strategy; other bits, such as OPEN_STREAM, do
     * not matter.
     */
    public final boolean isQueueFlush(int strategy)
    {
        return (strategy & MLTtsEngine.QUEUE_FLUSH) == MLTtsEngine.QUEUE_FLUSH;
    }

    /**
     * Frames for tasks no longer in taskHistory, for example after clearData, are discarded. A
     * queued frame wakes the controller loop.
     */
    public final void addSegment(AudioFrame audioSegment)
    {
        String taskId = audioSegment.taskId;
        if (!isTaskActive(taskId))
        {
            TtsLog.logDebug("SpeechSynthesisController", "addSegment Task " + taskId + " has been clear, no need add audio");
            return;
        }
        boolean isSuccess = audioSegments.offer(audioSegment);
        TtsLog.logDebug("SpeechSynthesisController", "queueOfAudioSegment size: " + audioSegments.size() + ", isSuccess = " + isSuccess);
        notifyControllerThread();
    }

    /**
     * Messages go to synthesisHandler on the controller thread, which is created at the end of
     * start().
     */
    public final void postMessage(int what)
    {
        Message msg = Message.obtain();
        msg.what = what;
        synthesisHandler.sendMessage(msg);
    }

    public final void postMessageWithData(int what, Object obj, Bundle data)
    {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        msg.setData(data);
        synthesisHandler.sendMessage(msg);
    }

    /**
     * Runs on the engine thread. Message 2 starts a loop that does one step per pass, starting an
     * event before handling audio. The lock is held for each whole pass.
     */
    private class ControllerHandler extends Handler
    {
        @Override
        public void handleMessage(Message message)
        {
            TtsLog.logInfo("SpeechSynthesisController", "ControllerHandler handleMessage: " + message.what);
            switch (message.what)
            {
                case 2:
                    while (started && !shutdown)
                    {
                        lock.lock();
                        try
                        {
                            // Cleared before the wait condition is checked, so a notifier that
                            // still sees it set added its work before that check.
                            waitingForSignal = false;
                            while (!isReadyToStart() && !hasPlayableSegment(SpeechSynthesisController.this) && !shutdown)
                            {
                                TtsLog.logDebug("SpeechSynthesisController", "ControllerHandler: TtsConstants.MSG_PROCESS_TTS_EVENT waiting");
                                try
                                {
                                    // await releases the lock while it waits. An interrupt is
                                    // logged, and the conditions are checked again.
                                    condition.await();
                                }
                                catch (InterruptedException e)
                                {
                                    TtsLog.logDebug("SpeechSynthesisController", "ControllerHandler: await failed " + e.getMessage());
                                }
                            }
                            waitingForSignal = true;
                            // If started was cleared meanwhile, the loop ends without doing any
                            // work.
                            if (started)
                            {
                                if (isReadyToStart())
                                {
                                    dispatchNextEvent(SpeechSynthesisController.this);
                                }
                                else if (hasPlayableSegment(SpeechSynthesisController.this))
                                {
                                    processSegment();
                                }
                                else
                                {
                                    TtsLog.logError("SpeechSynthesisController", "It should never go here!!");
                                }
                            }
                            else
                            {
                                break;
                            }
                        }
                        finally
                        {
                            lock.unlock();
                        }
                    }
                    TtsLog.logInfo("SpeechSynthesisController", "ControllerHandler run over");
                    // On shutdown, the engine thread's looper is quit, which ends
                    // EngineThread.run.
                    if (shutdown)
                    {
                        Looper.myLooper().quit();
                    }
            }
        }
    }

    /**
     * Runs on TaskExecutor and owns the looper that ControllerHandler uses.
     */
    public class EngineThread implements Runnable
    {
        public ControllerHandler handler;

        /**
         * Counted down once the handler exists, so getHandler never returns before it is created.
         */
        public final CountDownLatch readyLatch = new CountDownLatch(1);


        /**
         * Blocks until run has created the handler and returns null after shutdown. An interrupt
         * ends the wait early, and the field is returned as it is.
         */
        public ControllerHandler getHandler()
        {
            try
            {
                readyLatch.await();
            }
            catch (InterruptedException e)
            {
                TtsLog.logInfo("SpeechSynthesisController", "Exception:" + e.getMessage());
            }
            if (shutdown)
            {
                return null;
            }
            return handler;
        }


        @Override
        public void run()
        {
            Looper.prepare();
            handler = new ControllerHandler();
            readyLatch.countDown();
            Looper.loop();
        }
    }

    /**
     * Receives every result the controller reports; processSegment, clearData and checkNotShutdown
     * call it directly.
     */
    public interface SynthesisCallback
    {
        void onDispatchSynthesisStart(String taskId);

        void onDispatchSynthesisEnd(String taskId);

        void onDispatchStart(String taskId);

        void onDispatchStop(String taskId, boolean isInterrupted);

        void onDispatchPause(String taskId);

        void onDispatchResume(String taskId);

        void onDispatchError(String taskId, MLTtsError error);

        void onDispatchWarn(String taskId, MLTtsWarn warn);

        /**
         * isInterrupted is false when processSegment reports a normal end, and true when clearData
         * ends live tasks.
         */
        void onDispatchSynthesisComplete(String taskId, boolean isInterrupted);

        /**
         * From processSegment, frameOffset is the frame's index, range is its text range and
         * bundle is null.
         */
        void onDispatchAudioAvailable(String taskId, MLTtsAudioFragment fragment,
                                      int frameOffset, Pair<Integer, Integer> range, Bundle bundle);


        void onDispatchRangeStart(String id, int start, int end);
    }
}
