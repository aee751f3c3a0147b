package com.huawei.hms.mlsdk.speech;

import android.os.Build;

/**
 * The speech service runs on Huawei phones: platformCode is -1 where no Huawei platform is known,
 * and isHuaweiPhone tells the phone's maker.
 */
public final class DeviceChecker {
    public static int platformCode = -1;

    public static boolean isHuaweiPhone() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
