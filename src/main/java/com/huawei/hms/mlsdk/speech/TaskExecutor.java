/*
 * Runs background tasks on a cached thread pool shared through InstanceHolder.INSTANCE. Each
 * thread is named "ThreadFactory". Each thread logs an uncaught exception's message through TtsLog
 * in place of the default handler. If the pool has been shut down, execute replaces it with a new
 * pool before it submits the task.
 */
package com.huawei.hms.mlsdk.speech;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class TaskExecutor {
    public ExecutorService executor;

    public TaskExecutor(ExecutorConfig config) {
        executor = Executors.newCachedThreadPool(new NamedThreadFactory(null));
    }

    public void execute(Runnable task) {
        // A shut-down pool rejects new tasks, so a new pool built with the same kind of factory
        // takes its place.
        if (executor.isShutdown()) {
            executor = Executors.newCachedThreadPool(new NamedThreadFactory(null));
        }
        executor.execute(task);
    }

    private static final class NamedThreadFactory implements ThreadFactory {
        public NamedThreadFactory(ExecutorConfig config) {

        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("ThreadFactory");
            thread.setUncaughtExceptionHandler(new UncaughtHandler(null));
            return thread;
        }
    }

    private static final class UncaughtHandler implements Thread.UncaughtExceptionHandler {
        public UncaughtHandler(ExecutorConfig config) {

        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            TtsLog.logError("TaskExecutor", "UncaughtException Thread.name = " + t.getName() + ", e = " + e.getMessage());
        }
    }

    public static final class InstanceHolder {
        public static TaskExecutor INSTANCE = new TaskExecutor(null);
    }
}
