package cn.rennolor.scyh_account.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import cn.rennolor.scyh_account.utils.LibSpCache;

/**
 * Stand-in for the sign-in service's agreement screen: one button accepts the agreement, which is
 * remembered, and returns RESULT_OK with accept_agreement.
 */
public class LibAccept extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button accept = new Button(this);
        accept.setText("同意用户协议");
        accept.setOnClickListener(v -> {
            LibSpCache.getInstance(this).setAcceptAgreement(true);
            setResult(RESULT_OK, new Intent().putExtra("accept_agreement", true));
            finish();
        });
        setContentView(accept);
    }
}
