package com.huawei.hms.mlsdk.model.download.http;

import com.huawei.hms.mlsdk.model.download.MLModelDownloadListener;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * Lets a caller wait for a download: the latch opens when the file is ready (modelFile set) or the
 * download failed (modelFile stays null); progress goes on to the app's listener.
 */
public class SyncDownloadListener implements DownloadListener {
    public final CountDownLatch latch = new CountDownLatch(1);
    public volatile File modelFile;
    private final MLModelDownloadListener listener;

    public SyncDownloadListener(MLModelDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgress(long already, long total) {
        if (listener != null) {
            listener.onProcess(already, total);
        }
    }

    @Override
    public void onFileReady(String modelName, File file) {
        modelFile = file;
        latch.countDown();
    }

    @Override
    public void onFailure(String modelName, Exception ex) {
        latch.countDown();
    }
}
