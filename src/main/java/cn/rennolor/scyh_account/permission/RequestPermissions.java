package cn.rennolor.scyh_account.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The results of the permission requests, by request code: granted when every permission asked
 * was granted. A result without grants (back from the settings screen) leaves the last one.
 */
public class RequestPermissions {
    private static final RequestPermissions instance = new RequestPermissions();
    private final Map<Integer, Boolean> granted = new HashMap<>();

    public static RequestPermissions getInstance() {
        return instance;
    }

    public void applyResultDispose(int requestCode, int[] grantResults, Activity activity) {
        if (grantResults == null) {
            return;
        }
        boolean all = true;
        for (int result : grantResults) {
            all &= result == PackageManager.PERMISSION_GRANTED;
        }
        granted.put(requestCode, all);
    }
}
