/*
 * Downloads one fixed-size block of a task's file with an HTTP range request and writes it at the
 * block's offset in the shared file. Thread ids start at 1, so thread n covers bytes
 * blockSize*(n-1) through blockSize*n-1. Each chunk read is written to the file and added to the
 * task's total. A failed open or read subtracts that attempt's bytes and tries again, up to three
 * attempts. A non-206 reply, a request error or three failed attempts fail the whole task.
 */
package com.huawei.hms.mlsdk.model.download.http;

import com.huawei.hms.ml.common.utils.SmartLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadThread extends Thread {

    public final long blockSize;

    public final DownloadTask task;

    public final int threadId;

    public final OkHttpClient client;

    /**
     * Bytes written in the current attempt only; it is reset on every attempt so a failure can
     * remove exactly these bytes from the task's total.
     */
    public long downloadedBytes = 0;

    public DownloadThread(OkHttpClient client, DownloadTask task, int id, long bs) {
        this.client = client;
        this.task = task;
        this.threadId = id;
        this.blockSize = bs;
    }

    public final long getStartPosition() {
        // With blockSize 1000, thread 1 starts at 0 and thread 3 at 2000.
        long startPoi = this.blockSize * (this.threadId - 1);
        SmartLog.d("MLSDK_MODEL_OkHttpDownloadThread", "thread " + this.threadId + " start position:" + startPoi);
        return startPoi;
    }

    @Override
    public void run() {
        long startPos = getStartPosition();
        // Inclusive end for the Range header: thread 3 with blockSize 1000 asks for bytes
        // 2000-2999.
        long endPos = this.blockSize * (this.threadId) - 1;

        SmartLog.d("MLSDK_MODEL_OkHttpDownloadThread", "thread " + this.threadId + " end position:" + endPos);
        int retries = 0;
        int retryNum = 3;
        boolean whetherSuccess = true;
        String url = this.task.url;
        // The post-increment allows three attempts, and retries reads 1, 2 and 3 in the retry log.
        while (retries++ < retryNum) {
            whetherSuccess = true;
            Request request = new Request.Builder().url(url).header("RANGE", "bytes=" + startPos + "-" + endPos).get().build();
            Call call = this.client.newCall(request);
            Response response;
            try {
                response = call.execute();
                // Only 206 Partial Content is accepted. Any other status, like an IOException from
                // execute, fails the task at once with no retry.
                if (response.code() != 206) {
                    response.close();
                    this.task.fail(new Exception("OkHttpDownloadThread failed"));
                    return;
                }
            } catch (IOException e) {
                this.task.fail(new Exception("OkHttpDownloadThread failed"));
                return;
            }

            downloadedBytes = 0;
            RandomAccessFile raf;
            ResponseBody responseBody = response.body();
            // The labelled block lets file-open and read failures break out to the retry decision
            // below without leaving the retry loop.
            downloadFileImpl:
            {
                try {
                    // In "rwd" mode every content write goes synchronously to storage; each thread
                    // opens its own handle on the same file.
                    raf = new RandomAccessFile(this.task.file, "rwd");
                    long startPosition = getStartPosition();
                    if (startPosition != 0) {
                        raf.seek(startPosition);
                    }
                } catch (IOException e) {
                    SmartLog.e("MLSDK_MODEL_OkHttpDownloadThread", "downloadFileImpl create RandomAccessFile failed");
                    response.close();

                    whetherSuccess = false;
                    break downloadFileImpl;
                }

                InputStream in = responseBody.byteStream();
                int len = 2048;
                byte[] buffer = new byte[len];
                int length;

                // If another thread has cancelled the task, the loop ends early and this attempt
                // still counts as a success.
                try {
                    //循环读取(注意千万不能用available来判断inputstream是否结束)，直到到达文件末尾
                    while (!this.task.isCancelled() && (length = in.read(buffer)) != -1) {
                        //将数据写入randomFile中
                        raf.write(buffer, 0, length);
                        downloadedBytes = downloadedBytes + length;

                        //刷新下载进度
                        this.task.addBytes(length);
                    }
                } catch (IOException e) {
                    SmartLog.w("MLSDK_MODEL_OkHttpDownloadThread", "ThreadID: " + threadId + " download filed, already download: " + downloadedBytes);

                    whetherSuccess = false;
                    break downloadFileImpl;
                } finally {
                    try {
                        // This finally also runs when the catch above breaks out, so the handles
                        // are closed before the retry decision.
                        raf.close();
                        in.close();
                        response.close();
                    } catch (IOException e) {
                        SmartLog.e("MLSDK_MODEL_OkHttpDownloadThread", "downloadFileImpl close failed");
                    }
                }
            }

            if (whetherSuccess) {
                SmartLog.d("MLSDK_MODEL_OkHttpDownloadThread", "Thread " + this.threadId + " download complete " + downloadedBytes + " in " + this.blockSize);
                break;
            } else {
                // Removes this attempt's bytes so the retry, which reads the whole range again,
                // does not count them twice.
                this.task.addBytes(-1 * downloadedBytes);
                SmartLog.w("MLSDK_MODEL_OkHttpDownloadThread", "ThreadId: " + threadId + " download failed, retry " + retries + " times");
            }
        }

        if (!whetherSuccess) {
            // Reached only after three failed attempts; fail does nothing if another thread
            // already cancelled the task.
            this.task.fail(new Exception("OkHttpDownloadThread failed"));
        }
    }
}
