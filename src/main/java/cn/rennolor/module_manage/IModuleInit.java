package cn.rennolor.module_manage;

/**
 * One module of the app (ads, account, push), initialised once when the application starts.
 */
public interface IModuleInit {
    void init(String channel, SharedPreferencesHelper sharedPreferences);
}
