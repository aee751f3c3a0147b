package cn.rennolor.scyh_account.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import cn.rennolor.scyh_account.ScyhAccountLib;
import cn.rennolor.scyh_account.utils.LibSpCache;

/**
 * Stand-in for the sign-in service's user centre: one button logs the account out and returns
 * the logout result (2020001).
 */
public class LibUserCenterMain extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button logout = new Button(this);
        logout.setText("退出登录");
        logout.setOnClickListener(v -> {
            LibSpCache.getInstance(this).putLoginAccount(null);
            ScyhAccountLib.getInstance().setLoingAccount(null);
            setResult(2020001);
            finish();
        });
        setContentView(logout);
    }
}
