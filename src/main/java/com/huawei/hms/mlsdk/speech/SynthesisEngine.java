/*
 * Base for synthesis engines: it holds the options, the listener and the ids of cancelled tasks,
 * while subclasses start and stop synthesis. Events and audio leave through the listener, which
 * dispatchEvent and emitAudioFrame both cast to EngineEventHandler. With no listener, both log a
 * warning and drop the data.
 */
package com.huawei.hms.mlsdk.speech;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public abstract class SynthesisEngine implements SynthesisEngineContract
{
    public SynthesisOptions ttsRequest;

    public EngineListener listener;

    public List<String> cancelledTasks = new ArrayList<>();

    public abstract void startSpeechSynthesis(TtsEvent event);

    public abstract void stopSpeechSynthesis();

    public void setListener(EngineListener listener)
    {
        this.listener = listener;
    }

    /**
     * False when the list is null or lacks the id.
     */
    public boolean isCancelled(String taskId)
    {
        return cancelledTasks != null && cancelledTasks.contains(taskId);
    }

    public void dispatchEvent(String taskId, int eventId, Bundle data)
    {
        if (listener == null)
        {
            TtsLog.logWarning("SynthesisEngine", "Listener has been clear");
            return;
        }
        ((EngineEventHandler) listener).dispatchEngineEvent(taskId, eventId, data);
    }

    /**
     * Wraps PCM into an AudioFrame. externalPlayback on the frame skips the internal player;
     * printStream delivers the audio to the callback.
     * addSegment then drops frames for inactive tasks.
     */
    public void emitAudioFrame(TtsEvent event, byte[] pcm,
                                  int encoding, int rangeStart,
                                  int rangeEnd, int frameIndex)
    {
        if (listener == null)
        {
            TtsLog.logWarning("SynthesisEngine", "Listener has been clear");
            return;
        }
        // Encoding, text range and frame index are copied exactly as given.
        AudioFrame.Builder builder = new AudioFrame.Builder();
        builder.taskId = event.taskId;
        AudioFrame.Builder segmentBuilder = builder.setPcm(pcm);
        segmentBuilder.encoding = encoding;
        segmentBuilder.rangeStart = rangeStart;
        segmentBuilder.rangeEnd = rangeEnd;
        segmentBuilder.frameIndex = frameIndex;
        segmentBuilder.externalPlayback = event.externalPlayback;
        segmentBuilder.printStream = event.printStream;
        AudioFrame segment = segmentBuilder.build();
        ((EngineEventHandler) listener).controller.addSegment(segment);
    }

}
