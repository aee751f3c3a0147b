package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the HMS task library (not served): the result of work that ends later. Listeners
 * run on the main thread, once the task has succeeded or failed (at once if it already has).
 */
public class Task<TResult> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    /**
     * Ends the task with a result; the first ending counts.
     */
    public void setResult(TResult result) {
        finish(result, null);
    }

    /**
     * Ends the task with a failure; the first ending counts.
     */
    public void setException(Exception exception) {
        finish(null, exception);
    }

    private void finish(TResult result, Exception exception) {
        List<Runnable> run;
        synchronized (this) {
            if (complete) {
                return;
            }
            complete = true;
            this.result = result;
            this.exception = exception;
            run = new ArrayList<>(waiting);
            waiting.clear();
            notifyAll();
        }
        for (Runnable runnable : run) {
            MAIN.post(runnable);
        }
    }

    private void whenComplete(Runnable runnable) {
        synchronized (this) {
            if (!complete) {
                waiting.add(runnable);
                return;
            }
        }
        MAIN.post(runnable);
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        whenComplete(() -> {
            if (exception == null) {
                listener.onSuccess(result);
            }
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        whenComplete(() -> {
            if (exception != null) {
                listener.onFailure(exception);
            }
        });
        return this;
    }
}
