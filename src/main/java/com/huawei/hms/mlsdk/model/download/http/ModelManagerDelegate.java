/*
 * Coordinates downloading, locating, checking, deleting and listing remote models on top of a file
 * store, a config store, a cloud client and a download-condition check. download runs the full
 * pipeline. It rejects duplicates and unmet conditions, queries the cloud and decides whether a
 * download is needed. It then waits on a latch for the file, verifies its hash, saves it, updates
 * the config and reports analytics. A read-write lock makes download and deleteModel exclusive,
 * while lookups share the read lock.
 */
package com.huawei.hms.mlsdk.model.download.http;

import android.content.Context;

import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlsdk.common.MLException;
import com.huawei.hms.mlsdk.model.download.MLModelDownloadListener;
import com.huawei.hms.mlsdk.model.download.MLModelDownloadStrategy;
import com.huawei.hms.mlsdk.model.download.MLRemoteModel;
import com.huawei.hms.mlsdk.model.download.impl.ModelResponse;
import com.huawei.hms.mlsdk.model.download.impl.RemoteModelManagerInterface;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ModelManagerDelegate {

    private static final String TAG = "MLSDK_MODEL_ModelManagerDelegate";

    /**
     * download and deleteModel take the write lock; getRecentModelFile, isModelDownloaded and
     * getModels take the read lock. ReentrantReadWriteLock lets the thread holding the write lock
     * also take the read lock, so download can call needsDownload, isModelDownloaded and
     * getRecentModelFile without deadlocking.
     */
    public final ReadWriteLock lock = new ReentrantReadWriteLock();

    public ModelFileManager fileStore;

    public ModelConfigStore configStore;

    public CloudModelClient cloudClient;

    public DownloadConditions conditions;

    public ModelManagerDelegate(Context context) {
        // All collaborators share this weak reference, so none of them holds the Context strongly.
        WeakReference<Context> ctx = new WeakReference<>(context);

        // One resolver instance is shared; download reaches it both as cloudClient.resolver and as
        // configStore.resolver.
        StrategyResolver resolver = new StrategyResolver();
        conditions = new DownloadConditions(ctx);
        fileStore = new ModelFileManager(ctx, resolver);
        configStore = new ModelConfigStore(ctx, resolver);
        cloudClient = new CloudModelClient(ctx, resolver);
    }

    public Void download(MLRemoteModel model, MLModelDownloadStrategy strategy, MLModelDownloadListener listener)
        throws MLException {
        SmartLog.i(TAG, LogMessage.format("start download: ").append(model.getModelName()).toString());
        // Check for download is in progress
        if (cloudClient.isDownloading(model)) {
            SmartLog.w(TAG, LogMessage.format("The Model: ")
                .append(model.getModelName())
                .append(" already in the download progress")
                .toString());
            throw new MLException("The model is already in the download process", 8);
        }
        // Check for download confitions
        if (!conditions.meetsConditions(strategy)) {
            SmartLog.e(TAG, "The download conditions are not met");
            throw new MLException("The download conditions are not met", 3);
        }
        try {
            // The write lock is held across the cloud query, the latch wait, the save and the
            // config update, so reads, deletes and other downloads wait for the whole sequence.
            lock.writeLock().lock();
            // Get infomation from cloud
            ModelResponse response = cloudClient.queryModelInfo(model, strategy.a());
            // Only a non-null response that is not successful goes to the strategy's failure
            // handler; a null response goes straight on to the later steps.
            if (response != null && !response.isSuccessful()) {
                SmartLog.e(TAG, "Failed to query model information from the cloud");
                cloudClient.resolver.fetchDownloadStrategy(model).handleRequestFail(response);
            }
            // ha becomes the API name of the analytics event; a null or empty value falls back to
            // "ModelDownload".
            String ha = cloudClient.resolver.fetchDownloadStrategy(model).getHaField(response);
            if (ha == null || ha.isEmpty()) {
                SmartLog.w(TAG, "download getHaField failed, use default value");
                ha = "ModelDownload";
            }
            // Check for downloading
            if (!needsDownload(model, response)) {
                SmartLog.i(TAG,
                    new StringBuilder().append("download model: ")
                        .append(model.getModelName())
                        .append(" no need download")
                        .toString());
                return null;
            }
            // The reporter is created only here, so its start time covers the download, check,
            // save and config steps but not the cloud query; an early "no need download" return
            // posts no event.
            DownloadReporter reporter = new DownloadReporter();
            SyncDownloadListener syncDownloadListener = new SyncDownloadListener(listener);
            cloudClient.startDownload(model, syncDownloadListener, response);
            // Wait until the listener has a result
            try {
                syncDownloadListener.latch.await();
            } catch (InterruptedException e) {
                SmartLog.e("MLSDK_MODEL_HttpDownloadListener",
                    new StringBuilder().append("getModelFile InterruptedException: ")
                        .append(e.getMessage())
                        .toString());
                Thread.currentThread().interrupt();
            }
            // If the wait was interrupted before a file arrived, modelFile is still null and the
            // check below turns that into failure code 2.
            File file = syncDownloadListener.modelFile;
            if (file == null) {
                reporter.reportFailure(ha, String.valueOf(2));
                SmartLog.e(TAG, "Download model file failed");
                throw new MLException("Download model file failed", 2);
            }
            // Check the integrity of model file
            String originHash = configStore.resolver.fetchConfigStrategy(model).getOriginHash(model, response);
            if (!fileStore.integrityCheck(file, originHash)) {
                fileStore.deleteTempFile(file);
                reporter.reportFailure(ha, String.valueOf(18));
                SmartLog.e(TAG, "The model downloaded from the cloud side, integrity check failed");
                throw new MLException("The model downloaded from the cloud side, integrity check failed", 18);
            }
            // Save model file
            String path = fileStore.saveModelFile(model, file);
            if (path == null || path.isEmpty()) {
                reporter.reportFailure(ha, String.valueOf(2));
                SmartLog.e(TAG, "Failed to save the model file");
                throw new MLException("Failed to save the model file", 2);
            }
            // Update config of file
            if (!configStore.updateConfig(model, path, response)) {
                reporter.reportFailure(ha, String.valueOf(2));
                SmartLog.e(TAG, "Failed to update the model config");
                throw new MLException("Failed to update the model config", 2);
            }
            // Each failure branch after the reporter exists posts exactly one failure event before
            // throwing; success is posted only once every step has passed.
            reporter.reportSuccess(ha);
            SmartLog.i(TAG, new StringBuilder().append("finish download: ").append(model.getModelName()).toString());
            return null;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Resolves the stored path from the model's config info through the file store and wraps it in
     * a File without checking that it exists. Throws code 7 when no config info is recorded or the
     * resolved path is empty.
     */
    public File getRecentModelFile(MLRemoteModel model) throws MLException {
        try {
            SmartLog.i(TAG,
                new StringBuilder().append("start getRecentModelFile: ").append(model.getModelName()).toString());
            lock.readLock().lock();
            Map<String, String> modelInfo = configStore.getModelInfo(model);
            if (modelInfo == null || modelInfo.isEmpty()) {
                SmartLog.e(TAG, "The model: " + model.getModelName() + " not download already");
                throw new MLException("The model not download already", 7);
            }
            // If the model file path is empty, an exception is thrown
            String path = fileStore.getModelPath(model, modelInfo);
            if (path.isEmpty()) {
                SmartLog.e(TAG, "The model: " + model.getModelName() + " not download already");
                throw new MLException("The model not download already", 7);
            }
            SmartLog.i(TAG,
                new StringBuilder().append("finish getRecentModelFile: ").append(model.getModelName()).toString());
            return new File(path);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Returns false when no config info is recorded or the stored file's MD5 is null or empty.
     * Otherwise the config strategy compares the info, with the current hash added, and decides
     * whether the file needs updating. A code 7 from getRecentModelFile, such as for an empty
     * stored path, propagates instead of returning false.
     */
    public Boolean isModelDownloaded(MLRemoteModel model) throws MLException {
        try {
            SmartLog.i(TAG,
                new StringBuilder().append("start isModelDownloaded: ").append(model.getModelName()).toString());
            lock.readLock().lock();
            Map<String, String> modelInfo = configStore.getModelInfo(model);
            if (modelInfo == null || modelInfo.isEmpty()) {
                SmartLog.e(TAG, "The model: " + model.getModelName() + " not download already");
                return false;
            }
            // This takes the read lock again on the same thread, which the reentrant lock allows.
            File file = getRecentModelFile(model);
            String hash = fileStore.getFileMd5(file);
            if (hash == null || hash.isEmpty()) {
                SmartLog.e(TAG, "The model: " + model.getModelName() + " not download already");
                return false;
            } else {
                // The fresh hash is added under "currentHash" so isModelFileNeedUpdate can compare
                // it with the stored entries.
                modelInfo.put("currentHash", hash);
            }
            SmartLog.i(TAG,
                new StringBuilder().append("finish isModelDownloaded: ").append(model.getModelName()).toString());
            return !configStore.resolver.fetchConfigStrategy(model).isModelFileNeedUpdate(model, modelInfo);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Under the write lock, the file is deleted before the config. A failed file deletion leaves
     * the config untouched, and each failure throws code 2.
     */
    public Void deleteModel(MLRemoteModel model)
        throws MLException {
        try {
            SmartLog
                .i(TAG, new StringBuilder().append("start deleteModel: ").append(model.getModelName()).toString());
            lock.writeLock().lock();
            Map<String, String> modelInfo = configStore.getModelInfo(model);
            if (modelInfo == null || modelInfo.isEmpty()) {
                SmartLog.i(TAG,
                    new StringBuilder().append("The model: ")
                        .append(model.getModelName())
                        .append(" not download already")
                        .toString());
                throw new MLException("The model not download already", 7);
            }
            if (!fileStore.deleteModelFile(model, modelInfo)) {
                SmartLog.e(TAG, "Delete model file failed");
                throw new MLException("Delete model file failed", 2);
            }
            if (!configStore.deleteConfig(model)) {
                SmartLog.e(TAG, "Delete config failed");
                throw new MLException("Delete model file failed", 2);
            }
            SmartLog.i(TAG, new StringBuilder().append("finish deleteModel: ").append(model.getModelName()).toString());
            return null;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Instantiates clz through its String constructor with "" as a probe to look up type-level
     * config. It then loads the sibling class named ModelManager in the same package and asks it
     * to build the downloaded-model set from that map.
     */
    public <T extends MLRemoteModel> Set<T> getModels(Class<T> clz) throws MLException {
        try {
            SmartLog.i(TAG, new StringBuilder().append("start getModels: ").append(clz.getName()).toString());
            lock.readLock().lock();
            MLRemoteModel remoteModel;
            String className = clz.getName();
            try {
                Class modelClass = Class.forName(className);
                Constructor constructor = modelClass.getDeclaredConstructor(String.class);
                // Accessibility lets a non-public String constructor be used; it is reset only
                // when construction succeeds.
                constructor.setAccessible(true);
                remoteModel = (MLRemoteModel) constructor.newInstance("");
                constructor.setAccessible(false);
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException
                | NoSuchMethodException | InvocationTargetException e) {
                SmartLog.e(TAG, "getModels failed: " + e.getMessage());
                throw new MLException("getModels failed: " + e.getMessage(), 7);
            }
            Map<String, String> modelMap = configStore.getModelTypeInfo(remoteModel);
            // Only a null map is rejected with code 7; an empty map is passed on to the manager.
            if (modelMap == null) {
                throw new MLException("The specificed model type not found", 7);
            }
            int separatorIndex = className.lastIndexOf(".");
            if (separatorIndex == -1) {
                SmartLog.e(TAG, new StringBuilder().append("Invalid className: ").append(className).toString());
                throw new MLException("GetModels invalid className", 5);
            }
            // For example, "a.b.CustomModel" cuts at the last dot to "a.b." and becomes
            // "a.b.ModelManager"; a class name without a dot is rejected above with code 5.
            String managerClassName = className.substring(0, separatorIndex + 1) + "ModelManager";
            RemoteModelManagerInterface modelManager;
            try {
                // Class.newInstance needs an accessible no-argument constructor and the class must
                // implement RemoteModelManagerInterface, or the cast fails.
                modelManager = (RemoteModelManagerInterface) Class.forName(managerClassName).newInstance();
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                SmartLog.e(TAG, "getModels failed: " + e.getMessage());
                throw new MLException("getModels failed: " + e.getMessage(), 7);
            }
            SmartLog.i(TAG, new StringBuilder().append("finish getModels: ").append(clz.getName()).toString());
            return modelManager.getDownloadedModels(modelMap);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Returns true when no verified local copy exists. It also returns true when the config
     * strategy finds the cloud response's version newer than the stored info, which is read again
     * after the hash check. It is called from download while the write lock is held, and any
     * MLException from isModelDownloaded propagates to the caller.
     */
    public final boolean needsDownload(MLRemoteModel model, ModelResponse response) throws MLException {
        if (!isModelDownloaded(model)) {
            SmartLog.w(TAG,
                LogMessage.format("the model: ")
                    .append(model.getModelName())
                    .append(" not download already")
                    .toString());
            return true;
        }
        Map<String, String> modelInfo = configStore.getModelInfo(model);
        if (modelInfo == null || modelInfo.isEmpty()
            || configStore.resolver.fetchConfigStrategy(model)
            .isModelVersionNeedUpdated(model, response, modelInfo)) {
            SmartLog.w(TAG,
                LogMessage.format("The model: ")
                    .append(model.getModelName())
                    .append(" not download already")
                    .toString());
            return true;
        }
        return false;
    }
}
