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
    private final List<Runnable> direct = new ArrayList<>();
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
        List<Runnable> now;
        synchronized (this) {
            if (complete) {
                return;
            }
            complete = true;
            this.result = result;
            this.exception = exception;
            run = new ArrayList<>(waiting);
            waiting.clear();
            now = new ArrayList<>(direct);
            direct.clear();
        }
        for (Runnable runnable : now) {
            runnable.run();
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

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized TResult getResult() {
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    /**
     * Once this task ends, the continuation runs on a background thread with it; the returned
     * task ends as the task that the continuation gives does (or fails with what it throws).
     */
    public <TContinuationResult> Task<TContinuationResult> continueWithTask(
            Continuation<TResult, Task<TContinuationResult>> continuation) {
        Task<TContinuationResult> next = new Task<>();
        Runnable run = () -> Tasks.BACKGROUND.execute(() -> {
            try {
                Task<TContinuationResult> then = continuation.then(this);
                then.onComplete(() -> {
                    if (then.getException() != null) {
                        next.setException(then.getException());
                    } else {
                        next.setResult(then.getResult());
                    }
                });
            } catch (Exception e) {
                next.setException(e);
            }
        });
        onComplete(run);
        return next;
    }

    /**
     * Runs the runnable on the thread that ends the task, or at once if it has ended.
     */
    private void onComplete(Runnable runnable) {
        synchronized (this) {
            if (!complete) {
                direct.add(runnable);
                return;
            }
        }
        runnable.run();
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
