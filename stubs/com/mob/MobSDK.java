package com.mob;

import android.content.Context;

/**
 * Stand-in for MobSDK (SMS sign-in service, not served): keeps the keys it is initialised with.
 */
public class MobSDK {
    private static String appKey;

    public static void init(Context context, String key, String secret) {
        appKey = key;
    }
}
