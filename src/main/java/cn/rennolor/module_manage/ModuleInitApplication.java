package cn.rennolor.module_manage;

import android.app.Application;

import java.util.Map;

/**
 * The application base of the modules: at start it asks the app for its modules (setModules) and
 * initialises each of them with the app's settings.
 */
public abstract class ModuleInitApplication extends Application {
    public static final String CHANNEL = "official";

    @Override
    public void onCreate() {
        super.onCreate();
        setModules();
        ModuleManageImp.getInstance().initModules(CHANNEL,
                new SharedPreferencesHelper(this, getPackageName() + "_modules"));
    }

    public abstract Map<String, String> setUMKey();

    public abstract boolean isDebug();

    public abstract void setModules();

    public abstract String setMainActivityFullName();

    public abstract String setAppId();

    public abstract Map<String, String> setAppNameAndAdKey();
}
