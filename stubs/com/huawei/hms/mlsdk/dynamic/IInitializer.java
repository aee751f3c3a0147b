package com.huawei.hms.mlsdk.dynamic;

import android.content.Context;
import android.os.IInterface;

/**
 * Stand-in for the HMS dynamic module loader (not served): loads a module of the phone's ML
 * service app and hands out its interface.
 */
public interface IInitializer {
    void initial(Context context);

    void release();

    IInterface getDynamicDelegate();

    Context getDynamicContext();

    boolean switchDynamicContext();
}
