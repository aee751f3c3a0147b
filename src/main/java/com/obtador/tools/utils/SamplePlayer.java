/*
 * Wraps a single MediaPlayer for one-at-a-time audio playback, reached through the getInstance()
 * singleton. play() releases the current player and builds a new one that starts itself once
 * asynchronous preparation finishes; stop(), pause() and replay() act on that same field.
 * interval() separately polls the playback position every 100 ms on the main thread until its
 * subscription is disposed.
 */
package com.obtador.tools.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class SamplePlayer {
    private static final String TAG = "SamplePlayer";
    /**
     * This field is replaced by each play() and nulled by stop(), so the other methods check it
     * for null before use.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * The path is kept so that replay() can start the same source again after the player has
     * stopped or been released.
     */
    private String audioPath;
    private Disposable mDisposable;
    private OnCompletionListener mListener;

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void play(String audioPath) {
        this.audioPath = audioPath;
        try {
            // stop() releases the old player, whatever its state, and cancels interval polling.
            stop();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepareAsync returns at once, and playback begins only when the prepared listener
            // calls start().
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(mp -> mediaPlayer.start());
            mediaPlayer.setOnCompletionListener(mp -> {
                if (mListener != null) {
                    mListener.onCompletion();
                }
            });
            // An error ends playback: returning false makes MediaPlayer call the completion
            // listener, and the failed player is released by the next play() or release().
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                return false;
            });
        } catch (Exception e) {
            // Failures such as an unreadable path are only logged; the new player stays
            // unprepared, and no callback reports the error.
            Log.e(TAG, "play: ", e);
        }
    }

    /**
     * Polls the position every 100 ms on the main thread until cancel() or stop(). A second call
     * cancels the first call's polling.
     */
    public void interval(IRxNext next) {
        cancel();
        Observable.interval(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Keeping this Disposable is what lets cancel() and stop() end the
                        // subscription.
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // The position, in milliseconds, is read from whichever player is current;
                        // ticks that arrive while mediaPlayer is null are skipped.
                        if (mediaPlayer != null && next != null) {
                            next.doNext(mediaPlayer.getCurrentPosition());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void cancel() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    public void pause() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void replay() {
        // Only a playing player is rewound in place. A paused, finished or released one is
        // replaced by a fresh play() of the last path, which starts from the beginning.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(0);
        } else {
            play(audioPath);
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            // Polling is cancelled only in this branch; when mediaPlayer is already null, cancel()
            // must be called to end an interval() subscription.
            cancel();
        }

    }

    public static SamplePlayer getInstance() {
        // The nested holder class is initialised on the first getInstance() call, so the instance
        // is created then, exactly once, by JVM class initialisation.
        return SamplePlayerHolder.instance;
    }

    private static class SamplePlayerHolder {
        private static final SamplePlayer instance = new SamplePlayer();
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mListener = listener;
    }

    /**
     * Releases the player, whatever its state, through stop().
     */
    public void release() {
        stop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface IRxNext {
        void doNext(int number);
    }

}
