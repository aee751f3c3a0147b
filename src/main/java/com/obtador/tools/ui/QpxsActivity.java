/*
 * Shows full-screen, landscape scrolling text. onCreate reads the text, colour, size and speed
 * from the launching Intent and applies them to the marquee view, and onResume forces landscape.
 */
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
        MarqueeTextView2 marquee = findViewById(R.id.qpxsnr);

        // 隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 获取颜色
        int color = getIntent().getIntExtra("yanse", -1);
       // Missing extras fall back to defaults: colour -1 is opaque white as an ARGB int, size -1
       // is passed through unchanged, and speed 0 means no scrolling.
       float size = getIntent().getFloatExtra("daxiao",-1);
       float speed = getIntent().getFloatExtra("sd", 0);
        String text = getIntent().getStringExtra("neirong");
        Log.e("TAG", "onCreate: "+color );
       Log.e("TAG", "onCreate: "+size );
        Log.e("TAG", "onCreate: "+text );
        marquee.setText(text);
        marquee.setTextSize(size);
        marquee.setTextColor(color);
        // Only a speed of exactly 0 turns scrolling off; any other value, negative included, is
        // passed on as the scroll speed.
        if (speed == 0) {
            marquee.setScroll(false);
        } else {
            marquee.setTextSpeed(speed);
        }
    }

    @Override
    protected void onResume() {
        // Orientation is requested before super.onResume, and only when it is not already
        // landscape, so an already-landscape screen makes no repeat request.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }
}
