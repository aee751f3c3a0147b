/*
 * Runs on the given looper and handles message 1, which PlaybackPositionListener posts when the
 * track's notification marker is reached.
 */
package com.huawei.hms.mlsdk.speech;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handles marker-reached messages for the audio player.
 */
public class PlaybackHandler extends Handler {
    public final AudioPlayer player;

    public PlaybackHandler(AudioPlayer player, Looper looper) {
        super(looper);
        this.player = player;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 1) {
            // Clears the marker and drops queued duplicates before passing the bundled head
            // position and task id to player.onMarkerReached, so each marker is reported once.
            player.sink.setNotificationMarkerPosition(0);
            player.handler.removeMessages(1);
            Bundle bundle = (Bundle) message.obj;
            int position = bundle.getInt("position");
            String taskId = bundle.getString("taskid");
            player.onMarkerReached(position, taskId);
        }
    }
}
