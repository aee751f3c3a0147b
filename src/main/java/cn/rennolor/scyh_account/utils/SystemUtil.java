/*
 * Reads facts about the device and the app: the app's version code from the package manager, and
 * the maker and model strings from Build.
 */
package cn.rennolor.scyh_account.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class SystemUtil {
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getDeviceMANUFACTURER() {
        return Build.MANUFACTURER;
    }

    public static String getMarketName() {
        return Build.MODEL;
    }
}
