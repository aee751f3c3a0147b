/*
 * Drives the dynamically loaded detection delegate through one shared instance. initialize loads
 * the module and requests a download if needed, initDelegate calls the delegate's initial, detect
 * runs detection, and release destroys the delegate and frees the module. Every public method is
 * synchronized on the instance. The initialized flag lets detect initialize lazily and tells
 * release whether to destroy.
 */
package com.huawei.hms.mlsdk.langdetect.emoji;

import android.content.Context;
import android.os.Bundle;
import android.os.IInterface;

import com.huawei.hms.feature.dynamic.ObjectWrapper;
import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.ml.language.common.langdetect.IRemoteLangDetectDelegate;
import com.huawei.hms.ml.language.common.langdetect.LangDetectFrameParcel;
import com.huawei.hms.ml.language.common.langdetect.LangDetectOptionsParcel;
import com.huawei.hms.ml.language.common.langdetect.LangDetectParcel;
import com.huawei.hms.mlsdk.dynamic.IInitializer;
import com.huawei.hms.mlsdk.internal.client.adapter.AvailableAdapterManager;

import java.util.List;

/**
 * Manages the dynamically loaded {@link IRemoteLangDetectDelegate}.
 *
 */
public class RemoteLangDetectManager {
    private RemoteLangDetectManager() {
    }

    /**
     * True only after the delegate's initial returned a value of 0 or more. Only release resets
     * it.
     */
    private boolean initialized = false;

    private static class InstanceHolder {
        private static final RemoteLangDetectManager instance = new RemoteLangDetectManager();
    }

    public static RemoteLangDetectManager getInstance() {
        return RemoteLangDetectManager.InstanceHolder.instance;
    }

    /**
     * Asks the adapter manager whether the module behind the shared initializer is available for
     * this context; detect returns null when it isn't.
     */
    private boolean isAvailable(Context context) {
        return AvailableAdapterManager.getInstance().isAvailable(context, RemoteInitializerProvider.getInitializer());
    }

    private void requestDownloadIfNeeded(Context context) {
        AvailableAdapterManager.getInstance().notifyDownloadIfNeeded(context, RemoteInitializerProvider.getInitializer());
    }

    /**
     * Sets up the initializer first, then has the adapter manager request a module download if
     * needed. Neither step touches the initialized flag.
     */
    public synchronized void initialize(Context context) {
        RemoteInitializerProvider.getInitializer().initial(context);
        requestDownloadIfNeeded(context);
    }

    /**
     * Destroys the delegate only if initial had succeeded, clearing the flag so the next detect
     * initializes again. It then releases the adapter manager and the initializer, in that order.
     */
    public synchronized void release(Context context) {
        if(initialized) {
            destroy(context);
            initialized = false;
        }

        AvailableAdapterManager.getInstance().release(context);
        RemoteInitializerProvider.getInitializer().release();
    }

    /**
     * Returns the delegate's initial result when it is 0 or more, and -1 otherwise; a null
     * delegate returns -1 at once with no retry. For example, if the first initial returns -2 and
     * switchDynamicContext succeeds, the loop runs once more, and a second result of 0 sets
     * initialized and returns 0.
     */
    public synchronized int initDelegate(Context context, LangDetectOptionsParcel optionsParcel) {
        // after a failure, retry once with the switched dynamic context
        boolean retried = false;
        while (true) {
            IInitializer initializer = RemoteInitializerProvider.getInitializer();
            IInterface delegate = initializer.getDynamicDelegate();
            if (delegate == null) {
                return -1;
            }

            try {
                Context dynamicContext = initializer.getDynamicContext();
                IRemoteLangDetectDelegate remote = (IRemoteLangDetectDelegate) delegate;
                int result = remote.initial(ObjectWrapper.wrap(dynamicContext), optionsParcel);
                if(result >= 0) {
                    initialized = true;
                    return result;
                }
            } catch (Exception e) {
                SmartLog.e("RemoteLanguageDecoder", "initial Exception e: " + e);
            } catch (Throwable e) {
                SmartLog.e("RemoteLanguageDecoder", "initial Throwable e: " + e);
            }

            // Gives up after the second failure, or after the first if the dynamic context can't
            // be switched.
            if (retried || !initializer.switchDynamicContext()) {
                return -1;
            }
            retried = true;
        }
    }

    /**
     * Returns null when the module is unavailable, initialization fails, the delegate is null or
     * detection throws an Exception. Otherwise it returns the delegate's list as is.
     */
    public synchronized List<LangDetectParcel> detect(Context context, Bundle appSettings,
                         LangDetectFrameParcel frameData, LangDetectOptionsParcel optionsParcel) {
        if(!isAvailable(context)) {
            return null;
        }

        if(!initialized) {
            int res = initDelegate(context, optionsParcel);
            if(res >= 0) {
                initialized = true;
            }
        }

        if(!initialized) {
            return null;
        }

        IInitializer initializer = RemoteInitializerProvider.getInitializer();
        IInterface delegate = initializer.getDynamicDelegate();
        if (delegate == null) {
            return null;
        }

        // Only Exception is caught here; a Throwable that isn't an Exception goes to the caller.
        try {
            IRemoteLangDetectDelegate remote = (IRemoteLangDetectDelegate) delegate;
            return remote.detect(appSettings, frameData, optionsParcel);
        } catch (Exception e) {
            SmartLog.d("RemoteLanguageDecoder", "detect Exception  e: " + e);
        }

        return null;
    }

    /**
     * Does not reset initialized. Only release does that after destroying.
     */
    public synchronized int destroy(Context context) {
        // Returns the delegate's destroy result, or -1 when there is no delegate or the call
        // throws anything.
        IInitializer initializer = RemoteInitializerProvider.getInitializer();
        IInterface delegate = initializer.getDynamicDelegate();
        if (delegate == null) {
            return -1;
        }

        try {
            IRemoteLangDetectDelegate remote = (IRemoteLangDetectDelegate) delegate;
            return remote.destroy();
        } catch (Exception e) {
            SmartLog.d("RemoteLanguageDecoder", "destroy Exception e: " + e);
        } catch (Throwable e) {
            SmartLog.d("RemoteLanguageDecoder", "destroy Throwable e: " + e);
        }

        return -1;
    }
}
