package cn.rennolor.scyh_account;

import android.app.Application;

import cn.rennolor.module_manage.IModuleInit;
import cn.rennolor.module_manage.ModuleInitApplication;
import cn.rennolor.module_manage.SharedPreferencesHelper;

/**
 * The account module: initialises ScyhAccountLib with the app id, the debug flag and the main
 * screen that the application names.
 */
public class AccountLibInit implements IModuleInit {
    private final Application application;
    private final String appId;
    private final boolean isDebug;

    public AccountLibInit(Application application, String appId, boolean isDebug) {
        this.application = application;
        this.appId = appId;
        this.isDebug = isDebug;
    }

    @Override
    public void init(String channel, SharedPreferencesHelper sharedPreferences) {
        ScyhAccountLib.initLib(application, appId, isDebug,
                ((ModuleInitApplication) application).setMainActivityFullName());
    }
}
