/*
 * Supplies the dynamic module loader with a remote TTS module's name, creator class and minimum
 * APK version, all copied from a ModuleInfo at construction. When the loader hands over a binder,
 * it is wrapped as an IRemoteTtsCreator and asked for a new remote TTS delegate.
 * getDynamicDelegate and release only add logging, and getDynamicDelegate defers to the base class
 * while holding this object's lock.
 */
package com.huawei.hms.mlsdk.speech;

import android.os.IBinder;
import android.os.IInterface;

import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlkit.tts.common.IRemoteTtsCreator;
import com.huawei.hms.mlsdk.dynamic.AbstractInitializer;
import com.huawei.hms.mlsdk.tts.client.ModuleInfo;

public class RemoteTtsInitializer extends AbstractInitializer {

    public String creatorName;

    public String moduleName;

    public int minApkVersion;

    public RemoteTtsInitializer(ModuleInfo moduleInfo) {
        moduleName = moduleInfo.getModuleName();
        creatorName = moduleInfo.getCreatorName();
        minApkVersion = moduleInfo.getMinApkVersion();
    }

    @Override
    public IInterface generateDynamicDelegateBridge(IBinder iBinder) throws Exception {
        SmartLog.i("TTS_SDK_RemoteTtsInitializer", "generateDynamicDelegateBridge|Enter!");
        return IRemoteTtsCreator.Stub.asInterface(iBinder).newRemoteTtsDelegate();
    }

    @Override
    public String getCreatorClass() {
        return creatorName;
    }

    @Override
    public synchronized IInterface getDynamicDelegate() {
        SmartLog.i("TTS_SDK_RemoteTtsInitializer", "getDynamicDelegate|Enter!");
        return super.getDynamicDelegate();
    }

    @Override
    public int getMinApkVersion() {
        return minApkVersion;
    }

    @Override
    public String getModuleName() {
        return moduleName;
    }

    @Override
    public void release() {
        SmartLog.i("TTS_SDK_RemoteTtsInitializer", "release|Enter!");
    }

}
