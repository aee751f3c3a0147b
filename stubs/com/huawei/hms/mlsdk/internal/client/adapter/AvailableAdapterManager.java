package com.huawei.hms.mlsdk.internal.client.adapter;

import android.content.Context;

import com.huawei.hms.mlsdk.dynamic.IInitializer;

/**
 * Stand-in for the HMS module availability check (not served): a module is available when its
 * interface can be had; there is no module store to download from.
 */
public class AvailableAdapterManager {
    private static final AvailableAdapterManager instance = new AvailableAdapterManager();

    public static AvailableAdapterManager getInstance() {
        return instance;
    }

    public boolean isAvailable(Context context, IInitializer initializer) {
        return initializer.getDynamicDelegate() != null;
    }

    public void notifyDownloadIfNeeded(Context context, IInitializer initializer) {
    }

    public void release(Context context) {
    }
}
