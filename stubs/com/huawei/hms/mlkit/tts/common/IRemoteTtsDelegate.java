package com.huawei.hms.mlkit.tts.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.huawei.hms.feature.dynamic.IObjectWrapper;

/**
 * Stand-in for the speech module interface (an AIDL interface of the phone's ML service app, not
 * served): the on-device synthesiser that the module hands out.
 */
public interface IRemoteTtsDelegate extends IInterface {
    int initialize(IObjectWrapper context, TtsOptionsParcel options) throws RemoteException;

    void updateConfig(TtsOptionsParcel options) throws RemoteException;

    void addCallback(IRemoteTtsCallback callback) throws RemoteException;

    void startSynthesis(TtsTextParcel text) throws RemoteException;

    void stopSynthesis(TtsCancelParcel cancel) throws RemoteException;

    void destroy() throws RemoteException;

    abstract class Stub extends Binder implements IRemoteTtsDelegate {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
