package com.huawei.hms.ml.language.common.langdetect;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the HMS language module's entry interface (an AIDL interface of the phone's ML
 * service app, not served): the module's creator of detectors, reached through its Binder.
 */
public interface IRemoteLangDetectCreator extends IInterface {
    IRemoteLangDetectDelegate newRemoteLangDetectDelegate() throws RemoteException;

    abstract class Stub extends Binder implements IRemoteLangDetectCreator {
        private static final String DESCRIPTOR = "com.huawei.hms.ml.language.common.langdetect.IRemoteLangDetectCreator";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteLangDetectCreator asInterface(IBinder binder) {
            return binder == null ? null : (IRemoteLangDetectCreator) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
