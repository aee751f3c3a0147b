/*
 * One synthesis request as queued by synthesize: the text, the language and speaker at request
 * time, the task id, and three mode flags taken from the strategy bits.
 */
package com.huawei.hms.mlsdk.speech;

public class TtsEvent
{

    public String text;

    public String locale;

    public String speaker;

    public String taskId;

    /**
     * When set, frames skip the internal player and isReadyToStart need not wait for drained
     * audio.
     */
    public boolean externalPlayback;

    /**
     * When set, PCM is handed to the callback as MLTtsAudioFragment.
     */
    public boolean printStream;

    /**
     * True when the request carried QUEUE_FLUSH.
     */
    public boolean flushMode;

    public TtsEvent(String text, String locale, String speakerName, String taskId,
             boolean externalPlayback, boolean printStream, boolean flushMode)
    {
        this.text = text;
        this.locale = locale;
        this.speaker = speakerName;
        this.taskId = taskId;
        this.externalPlayback = externalPlayback;
        this.printStream = printStream;
        this.flushMode = flushMode;
    }

    /**
     * Lists every field, the text included.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("TtsEvent{");
        sb.append("text='").append(text).append('\'');
        sb.append(", locale='").append(locale).append('\'');
        sb.append(", speaker='").append(speaker).append('\'');
        sb.append(", taskId='").append(taskId).append('\'');
        sb.append(", externalPlayback=").append(externalPlayback);
        sb.append(", printStream=").append(printStream);
        sb.append(", isFlushMode=").append(flushMode);
        sb.append('}');
        return sb.toString();
    }

}
