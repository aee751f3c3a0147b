/*
 * Receives AudioTrack position callbacks for an AudioPlayer and turns them into player events.
 * Marker callbacks go to player.handler as message 1, carrying the head position and current task
 * id. Periodic callbacks wake the controller when the segment nears its end and fire due
 * range-start events.
 */
package com.huawei.hms.mlsdk.speech;

import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Message;

/**
 * Listens to playback position updates of the audio player's track.
 */
public class PlaybackPositionListener implements AudioTrack.OnPlaybackPositionUpdateListener {
    public final AudioPlayer player;

    public PlaybackPositionListener(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public void onMarkerReached(AudioTrack track) {
        // when marker is reached.
        if (track.getState() == AudioTrack.STATE_UNINITIALIZED) {
            TtsLog.logWarning("AudioPlayer", "onMarkerReached|STATE_UNINITIALIZED");
            return;
        }
        Bundle bundle = new Bundle();
        int position = track.getPlaybackHeadPosition();
        bundle.putInt("position", position);
        // The task id is read at callback time, so the message carries the task that was current
        // when the marker fired.
        bundle.putString("taskid", player.currentTaskId);
        player.handler.sendMessage(
            Message.obtain(
                player.handler, 1, bundle));
    }

    @Override
    public void onPeriodicNotification(AudioTrack track) {
        // when period is passed.
        if (track.getState() == AudioTrack.STATE_UNINITIALIZED) {
            TtsLog.logWarning("AudioPlayer", "onPeriodicNotification|STATE_UNINITIALIZED");
            return;
        }
        int position = track.getPlaybackHeadPosition();
        // Add total loss samples.
        position += player.totalLossSamples;
        // Remaining samples divided by the sample rate give milliseconds left. For example,
        // segment 32000 + offset 0 − position 20000 = 12000 samples at 16000 Hz is 750 ms, which
        // is within 1000, so the controller is woken. player.listener must be an AudioPlayHandler.
        if (!player.paused && player.segmentSampleSize != 0
            && (float) (player.segmentSampleSize + player.markerOffset - position)
            / player.playerSetting.sampleRateInHz * 1000.0F <= 1000.0F) {
            // at most one second of the segment is left to play
            TtsLog.logInfo("AudioPlayer", "onPeriodicNotification|position=" + position);
            SpeechSynthesisController controller = ((AudioPlayHandler) player.listener).controller;
            controller.audioDrained = true;
            controller.notifyControllerThread();
        }
        // call play-range-start callback.
        if (!player.rangeEvents.isEmpty()) {
            TtsLog.logInfo("AudioPlayer",
                "onPeriodicNotification|position=" + position + " eventQueue:"
                    + player.rangeEvents.peek().samplePosition);
            // At most one range event is released per notification, so several due events fire on
            // successive periods.
            if (position >= player.rangeEvents.peek().samplePosition) {
                TtsEventData event = player.rangeEvents.poll();
                Bundle eventBundle = event.extras;
                int start = eventBundle.getInt("rangeStart");
                int end = eventBundle.getInt("rangeEnd");
                ((AudioPlayHandler) player.listener).onPlayRangeStart(event.taskId, start, end);
            }
        }
    }
}
