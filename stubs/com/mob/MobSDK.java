package com.mob;

import android.content.Context;

/**
 * Stand-in for MobSDK (SMS sign-in service, not served): it takes the keys it is initialised with.
 */
public class MobSDK {
    public static void init(Context context, String key, String secret) {
    }
}
