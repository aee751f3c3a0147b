package com.huawei.hms.mlsdk.dynamic;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

/**
 * Stand-in for the HMS dynamic module loader (not served). The real loader finds the module in the
 * phone's ML service app and loads its creator class from there; that app is not on this
 * machine, so the creator class is loaded from the app's own class path (the module stand-ins),
 * and its Binder goes to generateDynamicDelegateBridge as the loader's would.
 */
public abstract class AbstractInitializer implements IInitializer {
    private Context context;
    private IInterface delegate;

    protected abstract IInterface generateDynamicDelegateBridge(IBinder binder) throws Exception;

    protected abstract String getCreatorClass();

    protected abstract String getModuleName();

    protected abstract int getMinApkVersion();

    @Override
    public synchronized void initial(Context context) {
        this.context = context;
    }

    @Override
    public synchronized IInterface getDynamicDelegate() {
        if (delegate == null) {
            try {
                IInterface creator = (IInterface) Class.forName(getCreatorClass()).getDeclaredConstructor().newInstance();
                delegate = generateDynamicDelegateBridge(creator.asBinder());
            } catch (Exception e) {
                Log.e("AbstractInitializer", "module " + getModuleName() + " not available", e);
            }
        }
        return delegate;
    }

    @Override
    public Context getDynamicContext() {
        return context;
    }

    @Override
    public boolean switchDynamicContext() {
        return false;
    }

    @Override
    public void release() {
        delegate = null;
    }
}
