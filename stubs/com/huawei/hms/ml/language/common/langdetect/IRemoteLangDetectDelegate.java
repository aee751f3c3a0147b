package com.huawei.hms.ml.language.common.langdetect;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.huawei.hms.feature.dynamic.IObjectWrapper;

import java.util.List;

/**
 * Stand-in for the HMS language module's detector interface (an AIDL interface of the phone's ML
 * service app, not served): the detector that the module hands out.
 */
public interface IRemoteLangDetectDelegate extends IInterface {
    int initial(IObjectWrapper context, LangDetectOptionsParcel options) throws RemoteException;

    List<LangDetectParcel> detect(Bundle appSettings, LangDetectFrameParcel frame, LangDetectOptionsParcel options)
            throws RemoteException;

    int destroy() throws RemoteException;

    abstract class Stub extends Binder implements IRemoteLangDetectDelegate {
        private static final String DESCRIPTOR = "com.huawei.hms.ml.language.common.langdetect.IRemoteLangDetectDelegate";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
