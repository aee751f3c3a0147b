package com.huawei.hms.mlsdk.model.download;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.mlsdk.common.MLApplication;
import com.huawei.hms.mlsdk.common.MLException;
import com.huawei.hms.mlsdk.model.download.http.ModelManagerDelegate;

import java.io.File;

/**
 * Stand-in for the HMS ML SDK's model manager (not served): its calls run as tasks on the app's
 * own ModelManagerDelegate.
 */
public final class MLLocalModelManager {
    private static MLLocalModelManager instance;
    private final ModelManagerDelegate delegate;

    private MLLocalModelManager(MLApplication application) {
        delegate = new ModelManagerDelegate(application.getAppContext());
    }

    public static synchronized MLLocalModelManager getInstance() {
        return getInstance(MLApplication.getInstance());
    }

    public static synchronized MLLocalModelManager getInstance(MLApplication application) {
        if (instance == null) {
            instance = new MLLocalModelManager(application);
        }
        return instance;
    }

    public Task<Void> downloadModel(MLRemoteModel model, MLModelDownloadStrategy strategy, MLModelDownloadListener listener) {
        return Tasks.callInBackground(() -> delegate.download(model, strategy, listener));
    }

    public Task<Boolean> isModelExist(MLRemoteModel model) {
        return Tasks.callInBackground(() -> delegate.isModelDownloaded(model));
    }

    public Task<File> getRecentModelFile(MLRemoteModel model) {
        return Tasks.callInBackground(() -> delegate.getRecentModelFile(model));
    }

    public File getSyncRecentModelFile(MLRemoteModel model) throws MLException {
        return delegate.getRecentModelFile(model);
    }
}
