package cn.rennolor.module_ad;

import android.app.Application;

import cn.rennolor.module_manage.IModuleInit;
import cn.rennolor.module_manage.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's ad module (an ad network's SDK that can't be had here): it only keeps
 * the app name and the ad ids that the application gives it; no ad is fetched.
 */
public class AdModuleInit implements IModuleInit {
    private final Map<String, String> appNameAndAdKey;
    private final Map<String, String> adKeys = new HashMap<>();

    public AdModuleInit(Application application, Map<String, String> appNameAndAdKey, boolean isDebug) {
        this.appNameAndAdKey = appNameAndAdKey;
    }

    @Override
    public void init(String channel, SharedPreferencesHelper sharedPreferences) {
        adKeys.clear();
        adKeys.putAll(appNameAndAdKey);
    }
}
