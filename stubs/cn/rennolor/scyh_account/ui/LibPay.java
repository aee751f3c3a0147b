package cn.rennolor.scyh_account.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the billing service's pay screen: there is no billing here, so nothing is bought
 * and the screen returns RESULT_CANCELED.
 */
public class LibPay extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("支付服务不可用");
        setContentView(text);
        setResult(RESULT_CANCELED);
    }
}
