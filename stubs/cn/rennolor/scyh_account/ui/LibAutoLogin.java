package cn.rennolor.scyh_account.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import cn.rennolor.scyh_account.ScyhAccountLib;
import cn.rennolor.scyh_account.model.account.AccountModel;

/**
 * Stand-in for the sign-in service's one-tap login: it signs this device in with an account named
 * after the device's id, reports success, and its screen answers the login's request code with
 * the login result (2020003) and login_success.
 */
public class LibAutoLogin extends Activity {
    public interface AutoLoginCallback {
        void onSuccess();

        void onFailure(String msg);
    }

    public void login(Activity activity, AutoLoginCallback callback, int requestCode) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        AccountModel account = new AccountModel();
        account.setId("device-" + device);
        account.setAccount("device-" + device);
        ScyhAccountLib.getInstance().saveLoginAccount(account);
        callback.onSuccess();
        activity.startActivityForResult(new Intent(activity, LibAutoLogin.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(2020003, new Intent().putExtra("login_success", true));
        finish();
    }
}
