package com.huawei.hms.mlkit.tts.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the speech module interface (an AIDL interface of the phone's ML service app, not
 * served): told the synthesised audio.
 */
public interface IRemoteTtsCallback extends IInterface {
    void callbackFromAPK(TtsParcel ttsParcel) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteTtsCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
