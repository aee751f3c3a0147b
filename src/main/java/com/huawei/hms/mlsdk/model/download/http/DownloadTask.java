/*
 * Shared per-download state that several download threads update at once. addBytes adds each chunk
 * to a running count, reports percent progress and calls onFileReady when the count reaches
 * totalBytes. fail reports only the first failure and sets cancelled, which readers poll through
 * isCancelled to stop early.
 */
package com.huawei.hms.mlsdk.model.download.http;

import com.huawei.hms.ml.common.utils.SmartLog;

import java.io.File;

public class DownloadTask {

	public DownloadListener listener;

	public long downloadedBytes = 0;

	public long totalBytes = 0;

	public int lastPercent;

	public boolean logProgress;

	public boolean finished = false;

	public boolean cancelled = false;

	public String modelName;

	public String url;

	public File file;

	public DownloadTask(String modelName, String url, File file, DownloadListener listener) {
		this.modelName = modelName;
		this.url = url;
		this.file = file;
		this.listener = listener;
	}

	/**
	 * totalBytes must be non-zero before any bytes are added. Called under the task's lock from
	 * addBytes.
	 */
	public final void updateProgress(long downloadedBytes, long totalBytes) {
		// Integer percent: 512 of 2048 bytes gives 25 and 2047 of 2048 gives 99.
		int curPercent = (int) (downloadedBytes * 100 / totalBytes);
		// A change of percent is logged and reported only if the previous call left the percent
		// unchanged. logProgress starts false, so a run of calls that each change the percent
		// reports nothing after the first.
		if (curPercent != lastPercent) {
			if (logProgress) {
				SmartLog.i("MLSDK_MODEL_OkHttpDownloader", "model(" + modelName + ") already download: " + curPercent + "%");
				if (this.listener != null) {
					this.listener.onProgress(downloadedBytes, totalBytes);
				}
				logProgress = false;
			}
		} else {
			logProgress = true;
		}

		lastPercent = curPercent;
	}

	public synchronized void addBytes(long bytes) {
		this.downloadedBytes = this.downloadedBytes + bytes;
		updateProgress(downloadedBytes, totalBytes);

		// The check runs on every call, so onFileReady is called on each call made while the count
		// is at or above totalBytes.
		if (this.downloadedBytes >= this.totalBytes) {
			if (this.listener != null) {
				this.listener.onFileReady(modelName, file);
			}
			this.finished = true;
		}
	}

	public final void notifyFailure(Exception ex) {
		this.finished = false;
		if (this.listener != null) {
			this.listener.onFailure(modelName, ex);
		}
	}

	/**
	 * Only the first call notifies the listener; later failures from other threads are dropped
	 * because cancelled stays true.
	 */
	public synchronized void fail(Exception ex) {
		if (!this.cancelled) {
			this.cancelled = true;
			notifyFailure(ex);
		}
	}

	public synchronized boolean isCancelled() {
		return this.cancelled;
	}
}
