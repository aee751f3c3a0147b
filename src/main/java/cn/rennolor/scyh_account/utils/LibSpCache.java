/*
 * Stores the account library's state in one private preferences file, with fastjson turning
 * objects into JSON strings on write and back into objects on read. Each getInstance call builds a
 * new wrapper, but every wrapper opens the same file through the application context, so all of
 * them see the same data. Writes use apply: they reach memory at once and disk in the background.
 * A key never written reads back as null, false or 0.
 */
package cn.rennolor.scyh_account.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.rennolor.scyh_account.model.app.AppOperationModel;
import cn.rennolor.scyh_account.model.app.Pojo_AppModel;
import cn.rennolor.scyh_account.model.vip.VipResponseModel;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * The account library's cache: app config, operation settings, VIP state, the logged-in account,
 * the agreement and the uses of each product counted on this device, kept as JSON in one
 * SharedPreferences file.
 */
public class LibSpCache {
    private static final String NAME = "scyh_account_cache";
    private final SharedPreferences sp;

    /**
     * The application context is used so that holding a cache object does not keep an activity
     * alive.
     */
    private LibSpCache(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static LibSpCache getInstance(Context context) {
        return new LibSpCache(context);
    }

    /**
     * Returns null for a key never written; otherwise fastjson parses the stored text into the
     * given class.
     */
    private <T> T read(String key, Class<T> type) {
        String json = sp.getString(key, null);
        return json == null ? null : JSON.parseObject(json, type);
    }

    private void write(String key, Object value) {
        sp.edit().putString(key, JSON.toJSONString(value)).apply();
    }

    public boolean isAcceptAgreement() {
        return sp.getBoolean("accept_agreement", false);
    }

    public void setAcceptAgreement(boolean accept) {
        sp.edit().putBoolean("accept_agreement", accept).apply();
    }

    public void saveApp(Pojo_AppModel app) {
        write("app", app);
    }

    public Pojo_AppModel getApp() {
        return read("app", Pojo_AppModel.class);
    }

    public void saveOperation(AppOperationModel operation) {
        write("operation", operation);
    }

    public AppOperationModel getOperation() {
        return read("operation", AppOperationModel.class);
    }

    public void saveVip(VipResponseModel vip) {
        write("vip", vip);
    }

    public VipResponseModel getVip() {
        return read("vip", VipResponseModel.class);
    }

    public void saveVips(List<VipResponseModel> vips) {
        write("vips", vips);
    }

    /**
     * A list needs parseArray with the element class, because a plain parse cannot learn the
     * element type of a List.
     */
    public List<VipResponseModel> getVips() {
        String json = sp.getString("vips", null);
        return json == null ? null : JSON.parseArray(json, VipResponseModel.class);
    }

    /**
     * The account arrives as JSON text the caller already built, so it is stored as is and not
     * passed through write.
     */
    public void putLoginAccount(String accountJson) {
        sp.edit().putString("login_account", accountJson).apply();
    }

    public String getLoginAccount() {
        return sp.getString("login_account", null);
    }

    public void setLoginAccountId(String id) {
        sp.edit().putString("login_account_id", id).apply();
    }

    /**
     * The file name of an account's avatar under filesDir/avator, null when it has none.
     */
    public String getAvator(String account) {
        return sp.getString("avator_" + account, null);
    }

    public int getLocalUse(int productDetailId) {
        return sp.getInt("local_use_" + productDetailId, 0);
    }

    /**
     * Reads the current count and stores it plus one, so a product at 0 that is used twice reads
     * 2.
     */
    public void saveLocalUse(int productDetailId) {
        sp.edit().putInt("local_use_" + productDetailId, getLocalUse(productDetailId) + 1).apply();
    }

    /**
     * Removing the key makes getLocalUse fall back to its default of 0.
     */
    public void resetLocalUse(int productDetailId) {
        sp.edit().remove("local_use_" + productDetailId).apply();
    }
}
