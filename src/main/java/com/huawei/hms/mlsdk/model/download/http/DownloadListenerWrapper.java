/*
 * Decorates a DownloadListener: every callback is passed on to an optional delegate. The two
 * end-of-task callbacks, failure and file ready, also remove the task id from the shared
 * pending-task map; progress leaves the map alone.
 */
package com.huawei.hms.mlsdk.model.download.http;

import java.io.File;
import java.util.Map;

public class DownloadListenerWrapper implements DownloadListener {

    public DownloadListener delegate;

    public Map<String, DownloadTask> pendingTasks;

    public DownloadListenerWrapper(Map<String, DownloadTask> pendingTasks, DownloadListener delegate) {
        this.delegate = delegate;
        this.pendingTasks = pendingTasks;
    }

    @Override
    public void onProgress(long progress, long totalSize) {
        if (delegate != null) {
            delegate.onProgress(progress, totalSize);
        }
    }

    @Override
    public void onFailure(String taskId, Exception exception) {
        if (delegate != null) {
            delegate.onFailure(taskId, exception);
        }
        // Removal happens after the delegate runs and also when there is no delegate, so a
        // finished task always leaves the shared map.
        pendingTasks.remove(taskId);
    }

    @Override
    public void onFileReady(String taskId, File file) {
        if (delegate != null) {
            delegate.onFileReady(taskId, file);
        }
        pendingTasks.remove(taskId);
    }
}
