package cn.rennolor.module_ad.exit;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the ad module's exit screen base: going back asks whether to leave and leaves on
 * yes; the module's exit ad is not shown.
 */
public class BaseExitActivity extends AppCompatActivity {
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setMessage("确定要退出吗？")
                .setPositiveButton("退出", (dialog, which) -> finish())
                .setNegativeButton("取消", null)
                .show();
    }
}
