/*
 * Decides whether a model download may start: it needs a strategy, a context that is still alive,
 * and an active connected network.
 */
package com.huawei.hms.mlsdk.model.download.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.hms.mlsdk.model.download.MLModelDownloadStrategy;

import java.lang.ref.WeakReference;

/**
 * Whether a model can be downloaded now: a strategy is given and the device is online.
 */
public class DownloadConditions {
    private final WeakReference<Context> context;

    public DownloadConditions(WeakReference<Context> context) {
        this.context = context;
    }

    public boolean meetsConditions(MLModelDownloadStrategy strategy) {
        Context ctx = context.get();
        // A context that has already been collected, or a missing strategy, fails the check at
        // once instead of throwing.
        if (strategy == null || ctx == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        // Any connected network passes, whatever its type.
        return network != null && network.isConnected();
    }
}
