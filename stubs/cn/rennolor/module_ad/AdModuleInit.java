package cn.rennolor.module_ad;

import android.app.Application;

import cn.rennolor.module_manage.IModuleInit;
import cn.rennolor.module_manage.SharedPreferencesHelper;

import java.util.Map;

/**
 * Stand-in for the maker's ad module (an ad network's SDK that can't be had here): it takes the
 * app name and the ad ids that the application gives it; no ad is fetched.
 */
public class AdModuleInit implements IModuleInit {
    public AdModuleInit(Application application, Map<String, String> appNameAndAdKey, boolean isDebug) {
    }

    @Override
    public void init(String channel, SharedPreferencesHelper sharedPreferences) {
    }
}
