/*
 * Callback contract a download task uses to report progress, a ready file, or failure.
 */
package com.huawei.hms.mlsdk.model.download.http;

import java.io.File;

public interface DownloadListener {

    public void onProgress(long already, long total);

    public void onFileReady(String modelName, File file);

    public void onFailure(String modelName, Exception ex);
}
