/*
 * Starts Umeng analytics from a map of credentials. init reads the Umeng app key and throws a
 * RuntimeException when it is missing or empty. It then initialises the SDK for a phone device,
 * lets SDK logging follow the isDebug flag, turns on process event collection and sets page
 * collection to automatic.
 */
package cn.rennolor.scyh_account;

import android.app.Application;

import cn.rennolor.module_manage.IModuleInit;
import cn.rennolor.module_manage.SharedPreferencesHelper;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public class PushModuleInit implements IModuleInit {

    /**
     * Key names expected in the appKey map passed to the constructor.
     */
    public static final String UM_APP_KEY = "UMAppKey";
    public static final String MESSAGE_SECRET = "MessageSecret";
    public static final String OPPO_APP_SECRET = "OPPOappSecret";
    public static final String OPPO_APP_KEY = "OPPOappKey";
    public static final String XIAOMI_ID = "xiaomiId";
    public static final String XIAOMI_KEY = "xiaomiKey";

    private final Map<String, String> appKey;

    private final Application application;

    private final boolean isDebug;

    public PushModuleInit(Application application, Map<String, String> appKey, boolean isDebug) {
        this.appKey = appKey;
        this.application = application;
        this.isDebug = isDebug;
    }

    @Override
    public void init(String channel, SharedPreferencesHelper sharedPreferences) {
        String umAppKey = appKey.get(UM_APP_KEY);
        // A missing key stops start-up before any SDK call is made.
        if (umAppKey == null || umAppKey.isEmpty()) {
            throw new RuntimeException();
        }
        UMConfigure.init(application, umAppKey, "Umeng", UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(isDebug);
        UMConfigure.setProcessEvent(true);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }
}
