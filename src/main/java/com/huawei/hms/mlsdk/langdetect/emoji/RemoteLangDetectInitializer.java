/*
 * Loads the dynamic language-detection module through the AbstractInitializer base, supplying its
 * module name, creator class name and minimum module version. It turns the module's binder into a
 * detection delegate. One lazily created instance is shared, and getDynamicDelegate is
 * synchronized so concurrent callers reach it one at a time.
 */
package com.huawei.hms.mlsdk.langdetect.emoji;

import android.os.IBinder;
import android.os.IInterface;

import com.huawei.hms.ml.language.common.langdetect.IRemoteLangDetectCreator;
import com.huawei.hms.mlsdk.dynamic.AbstractInitializer;

/**
 * Initializer of the dynamic language detection module, creating its delegate
 * through {@link IRemoteLangDetectCreator}.
 *
 */
public class RemoteLangDetectInitializer extends AbstractInitializer {
    private RemoteLangDetectInitializer() {
    }

    private static class InstanceHolder {
        private static final RemoteLangDetectInitializer instance = new RemoteLangDetectInitializer();
    }

    public static RemoteLangDetectInitializer getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Wraps the binder as an IRemoteLangDetectCreator proxy and asks it for a new delegate; an
     * exception from either step goes to the caller.
     */
    @Override
    protected IInterface generateDynamicDelegateBridge(IBinder iBinder) throws Exception {
        IRemoteLangDetectCreator creator = IRemoteLangDetectCreator.Stub.asInterface(iBinder);
        return creator.newRemoteLangDetectDelegate();
    }

    @Override
    protected String getCreatorClass() {
        return "com.huawei.hms.mlkit.langdetect.Creator";
    }

    @Override
    protected String getModuleName() {
        return "huawei_module_mlkit_langdetect";
    }

    @Override
    protected int getMinApkVersion() {
        return 10000300;
    }

    @Override
    public synchronized IInterface getDynamicDelegate() {
        return super.getDynamicDelegate();
    }

    /**
     * Does nothing, so release calling it leaves this initializer's state unchanged.
     */
    @Override
    public void release() {

    }
}
