/*
 * Wraps a dynamically loaded TTS delegate that runs synthesis in a separate module. initialize
 * loads the delegate through RemoteTtsInitializer, initializes it and registers a RemoteCallback
 * that feeds audio back; startSynthesis forwards text only after that succeeded, while
 * updateConfig, stopSynthesis and destroy forward whenever a delegate exists. Every delegate call
 * checks for null and for IRemoteTtsDelegate, and exceptions are only logged. destroy clears
 * initialized, so initialize must run again before the next synthesis.
 */
package com.huawei.hms.mlsdk.speech;

import android.content.Context;
import android.os.IInterface;

import com.huawei.hms.feature.dynamic.IObjectWrapper;
import com.huawei.hms.feature.dynamic.ObjectWrapper;
import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlkit.tts.common.IRemoteTtsDelegate;
import com.huawei.hms.mlkit.tts.common.TtsCancelParcel;
import com.huawei.hms.mlkit.tts.common.TtsOptionsParcel;
import com.huawei.hms.mlkit.tts.common.TtsTextParcel;
import com.huawei.hms.mlsdk.common.MLApplication;
import com.huawei.hms.mlsdk.internal.client.adapter.AvailableAdapterManager;
import com.huawei.hms.mlsdk.tts.client.ModuleInfo;

public class RemoteTtsEngine {
    /**
     * Supplies the application context that initialize passes to initDelegate.
     */
    public static MLApplication application = MLApplication.getInstance();
    /**
     * Read by RemoteCallback through getCallback, which casts it to SynthesisTaskHolder.
     */
    public SpeakerCallbackMarker callback;
    /**
     * Set only when the delegate's initialize returns 0; while true, initialize returns 0 without
     * loading anything.
     */
    public boolean initialized = false;
    public RemoteTtsInitializer moduleHolder;

    public RemoteTtsEngine(ModuleInfo options) {
        this.moduleHolder = new RemoteTtsInitializer(options);
    }

    public static SpeakerCallbackMarker getCallback(RemoteTtsEngine remoteTtsEngine) {
        return remoteTtsEngine.callback;
    }

    /**
     * Forwards new options without checking initialized; a missing delegate or a failing call is
     * only logged.
     */
    public void updateConfig(TtsOptionsParcel options) {
        SmartLog.i("Tts_SDK_RemoteOnDeviceTts", "updateConfig|Enter!");
        IInterface delegate = this.moduleHolder.getDynamicDelegate();
        if (delegate == null) {
            SmartLog.e("Tts_SDK_RemoteOnDeviceTts", "updateConfig|delegate is null, return!");
            return;
        }
        try {
            if (delegate instanceof IRemoteTtsDelegate) {
                ((IRemoteTtsDelegate) delegate).updateConfig(options);
            }
        } catch (Exception ex) {
            SmartLog.e("Tts_SDK_RemoteOnDeviceTts", "updateConfig|has exception: " + ex);
        }
    }

    /**
     * Returns 0 on success or when already initialized, and -1 for a missing delegate, an
     * exception or any nonzero delegate result; for example, a delegate result of 3 is logged and
     * returned as -1. Each successful call after destroy adds a new RemoteCallback.
     */
    public int initialize(TtsOptionsParcel options) {
        int result;
        if (this.initialized) {
            return 0;
        }
        // Runs before getDynamicDelegate so the holder has been set up with the app context first.
        initDelegate(application.getAppContext());
        SmartLog.i("Tts_SDK_RemoteOnDeviceTts", "initialize|[2.0.5.300]");
        IInterface delegate = this.moduleHolder.getDynamicDelegate();
        if (delegate == null) {
            SmartLog.e("Tts_SDK_RemoteOnDeviceTts", "initialize|delegate is null!");
            return -1;
        }
        try {
            IObjectWrapper wrapper = ObjectWrapper.wrap(this.moduleHolder.getDynamicContext());
            if (delegate instanceof IRemoteTtsDelegate) {
                result = ((IRemoteTtsDelegate) delegate).initialize(wrapper, options);
            } else {
                result = -1;
            }
            if (result == 0) {
                // The cast on the next line cannot fail, since result is 0 only through the
                // IRemoteTtsDelegate branch.
                this.initialized = true;
                ((IRemoteTtsDelegate) delegate).addCallback(new RemoteCallback(this));
                SmartLog.i("Tts_SDK_RemoteOnDeviceTts", "initialize|success!");
            } else {
                SmartLog.e("Tts_SDK_RemoteOnDeviceTts", "initialize|failure " + result);
                result = -1;
            }
            return result;
        } catch (Exception ex) {
            SmartLog.e("Tts_SDK_RemoteOnDeviceTts", "initialize|has exception: " + ex);
            return -1;
        }
    }

    /**
     * Also forwards without checking initialized, so it can be called after destroy.
     */
    public void stopSynthesis(TtsCancelParcel cancelParcel) {
        SmartLog.i("Tts_SDK_RemoteOnDeviceTts", "stopSynthesis|Enter!");
        IInterface delegate = this.moduleHolder.getDynamicDelegate();
        if (delegate == null) {
            SmartLog.e("Tts_SDK_RemoteOnDeviceTts", "stopSynthesis|delegate is null, return!");
            return;
        }
        try {
            if (delegate instanceof IRemoteTtsDelegate) {
                ((IRemoteTtsDelegate) delegate).stopSynthesis(cancelParcel);
            }
        } catch (Exception ex) {
            SmartLog.e("Tts_SDK_RemoteOnDeviceTts", "stopSynthesis|has exception: " + ex);
        }
    }

    /**
     * Clears initialized first, so startSynthesis refuses further requests even when the delegate
     * is missing or destroy throws.
     */
    public synchronized void destroy() {
        this.initialized = false;
        SmartLog.i("Tts_SDK_RemoteOnDeviceTts", "destroy|Enter!");
        IInterface delegate = this.moduleHolder.getDynamicDelegate();
        if (delegate == null) {
            SmartLog.e("Tts_SDK_RemoteOnDeviceTts", "destroy|delegate is null, return!");
            return;
        }
        try {
            if (delegate instanceof IRemoteTtsDelegate) {
                ((IRemoteTtsDelegate) delegate).destroy();
            }
        } catch (Exception ex) {
            SmartLog.e("Tts_SDK_RemoteOnDeviceTts", "destroy|has exception: " + ex);
        }
    }

    /**
     * Synchronized on the engine like startSynthesis and destroy; initialize calls it on its first
     * run and after each destroy.
     */
    public synchronized void initDelegate(Context context) {
        this.moduleHolder.initial(context);
        AvailableAdapterManager.getInstance().notifyDownloadIfNeeded(context, this.moduleHolder);
    }

    /**
     * Needs the module to be available and initialize to have succeeded; otherwise it only logs.
     * Holding the monitor, it cannot interleave with destroy on the same engine.
     */
    public synchronized void startSynthesis(Context context, TtsTextParcel ttsTextParcel) {
        // Availability is checked before initialized, so a missing module is logged first even for
        // an uninitialized engine.
        if (!AvailableAdapterManager.getInstance().isAvailable(context, this.moduleHolder)) {
            SmartLog.e("Tts_SDK_RemoteOnDeviceTts", "detectFromRemote|APK is not available, return!");
        } else if (this.initialized) {
            IInterface delegate = this.moduleHolder.getDynamicDelegate();
            if (delegate == null) {
                SmartLog.e("Tts_SDK_RemoteOnDeviceTts", "detectFromRemote|delegate is null, return!");
                return;
            }
            try {
                // A delegate of another type is skipped without a log.
                if (delegate instanceof IRemoteTtsDelegate) {
                    ((IRemoteTtsDelegate) delegate).startSynthesis(ttsTextParcel);
                }
            } catch (Exception ex) {
                SmartLog.e("Tts_SDK_RemoteOnDeviceTts", "startSynthesis|has exception: " + ex);
            }
        } else {
            SmartLog.e("Tts_SDK_RemoteOnDeviceTts", "has not initialized");
        }
    }
}
