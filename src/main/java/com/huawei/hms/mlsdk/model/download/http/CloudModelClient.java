/*
 * Queries the model service for a model's download details and then runs the download.
 * queryModelInfo posts the model name and region as JSON to the first service URL and parses the
 * answer into a ModelResponse; an I/O failure or an empty body becomes MLException code 2.
 * startDownload takes that response, creates the cache folder and registers a task under the model
 * name in a map that every instance shares. It then starts the download threads, and isDownloading
 * checks that map. The context is held weakly, so both calls need it to still be alive.
 */
package com.huawei.hms.mlsdk.model.download.http;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.ml.grs.GrsUtils;
import com.huawei.hms.mlsdk.common.MLApplication;
import com.huawei.hms.mlsdk.common.MLException;
import com.huawei.hms.mlsdk.model.download.MLRemoteModel;
import com.huawei.hms.mlsdk.model.download.impl.ModelResponse;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Talks to the model service: asks it about a model (POST v1/model/queryModel) and fetches the
 * model's file in byte ranges on up to three threads into the cache.
 */
public class CloudModelClient {
    private static final String TAG = "MLSDK_MODEL_CloudModelClient";
    /**
     * The map is static, so a download started through one client is seen by every other client;
     * the listener wrapper is handed this map.
     */
    private static final Map<String, DownloadTask> pendingTasks = new ConcurrentHashMap<>();
    public final StrategyResolver resolver;
    private final WeakReference<Context> context;

    public CloudModelClient(WeakReference<Context> context, StrategyResolver resolver) {
        this.context = context;
        this.resolver = resolver;
    }

    public boolean isDownloading(MLRemoteModel model) {
        return pendingTasks.containsKey(model.getModelName());
    }

    public ModelResponse queryModelInfo(MLRemoteModel model, int region) throws MLException {
        JsonObject body = new JsonObject();
        body.addProperty("modelName", model.getModelName());
        body.addProperty("region", region);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Package-Name", context.get().getPackageName());
        String url = GrsUtils.getUrls(context.get(), false).get(0) + "/v1/model/queryModel";
        // try-with-resources closes the response, and with it the connection, whether parsing
        // succeeds or throws.
        try (Response response = DownloadUtils.sendRequest(DownloadUtils.createClient(context.get()), url, headers, body.toString())) {
            if (response.body() == null) {
                throw new MLException("Empty answer from the model service", 2);
            }
            return new Gson().fromJson(response.body().string(), ModelResponse.class);
        } catch (IOException e) {
            SmartLog.e(TAG, "queryModelInfo failed: " + e.getMessage());
            throw new MLException("Failed to query the model service: " + e.getMessage(), 2);
        }
    }

    public void startDownload(MLRemoteModel model, DownloadListener listener, ModelResponse response) throws MLException {
        String url = response.getDownloadUrl();
        long size = response.getFileSize();
        File folder = new File(context.get().getCacheDir(), "model_download");
        if (url == null || size <= 0 || (!folder.isDirectory() && !folder.mkdirs())) {
            throw new MLException("The model service gave no file to download", 2);
        }
        // The file name is the last path segment of the URL, so ".../a/model.zip" gives
        // "model.zip".
        File file = new File(folder, url.substring(url.lastIndexOf('/') + 1));
        DownloadTask task = new DownloadTask(model.getModelName(), url, file,
                new DownloadListenerWrapper(pendingTasks, listener));
        task.totalBytes = size;
        // The task is registered before any thread starts, so isDownloading is true from this
        // point on.
        pendingTasks.put(model.getModelName(), task);
        OkHttpClient client = DownloadUtils.createClient(MLApplication.getInstance().getAppContext());
        // At most three threads run, and fewer for a file under three bytes; a size of 2 gives two
        // threads.
        int threads = (int) Math.min(3, size);
        // Rounds up so the blocks cover the whole file. A size of 10 with 3 threads gives blocks
        // of 4 (12 / 3), which span 12 bytes, so the last block is short.
        long blockSize = (size + threads - 1) / threads;
        for (int id = 1; id <= threads; id++) {
            new DownloadThread(client, task, id, blockSize).start();
        }
    }
}
