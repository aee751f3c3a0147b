package com.obtador.tools.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.obtador.tools.R;
import com.obtador.tools.tool.Torch.MarqueeTextView2;

public class QpxsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qpxs);
        MarqueeTextView2 qpxsnr = findViewById(R.id.qpxsnr);

        // 隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 获取颜色
        int yanse = getIntent().getIntExtra("yanse", -1);
       float daxiao = getIntent().getFloatExtra("daxiao",-1);
       float sd = getIntent().getFloatExtra("sd", 0);
        String neirong = getIntent().getStringExtra("neirong");
        Log.e("TAG", "onCreate: "+yanse );
       Log.e("TAG", "onCreate: "+daxiao );
        Log.e("TAG", "onCreate: "+neirong );
        qpxsnr.setText(neirong);
        qpxsnr.setTextSize(daxiao);
        qpxsnr.setTextColor(yanse);
        // A speed of 0, which is also the default when "sd" is missing, turns scrolling off
        // instead of passing zero to setTextSpeed.
        if (sd == 0) {
            qpxsnr.setScroll(false);
        } else {
            qpxsnr.setTextSpeed(sd);
        }
    }

    @Override
    protected void onResume() {
        // Landscape is requested before super.onResume(). The check skips a request when landscape
        // is already set, so no needless orientation change is asked for.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }
}
