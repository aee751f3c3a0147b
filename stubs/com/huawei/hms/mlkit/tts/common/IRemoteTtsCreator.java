package com.huawei.hms.mlkit.tts.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the speech module's entry interface (an AIDL interface of the phone's ML service
 * app, not served): the creator of on-device synthesisers, reached through its Binder.
 */
public interface IRemoteTtsCreator extends IInterface {
    IRemoteTtsDelegate newRemoteTtsDelegate() throws RemoteException;

    abstract class Stub extends Binder implements IRemoteTtsCreator {
        private static final String DESCRIPTOR = "com.huawei.hms.mlkit.tts.common.IRemoteTtsCreator";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteTtsCreator asInterface(IBinder binder) {
            return binder == null ? null : (IRemoteTtsCreator) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
