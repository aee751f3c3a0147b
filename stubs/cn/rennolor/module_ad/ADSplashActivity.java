/*
 * Builds a splash of icon, logo and name, asks for just the listed permissions not yet granted,
 * then opens the main screen the application names and finishes; an answer to request 1001 goes on
 * whatever the grant results, and with none missing it goes on at once.
 */
package cn.rennolor.module_ad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.rennolor.module_manage.ModuleInitApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad module's splash screen: the splash ad itself can't be had here, so none is
 * shown. The screen's own duties are real: it shows the app's icon, logo and name, asks for the
 * permissions of setPermissions() that are not granted yet, then starts the main screen that the
 * application names (setMainActivityFullName) and finishes.
 */
public abstract class ADSplashActivity extends Activity {
    private static final int REQUEST_PERMISSIONS = 1001;

    public abstract String setAppName();

    protected abstract String[] setPermissions();

    public abstract boolean isAnimator();

    public abstract int setIconRes();

    public abstract int setLogoRes();

    public abstract Drawable setRootBackground();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        Drawable background = setRootBackground();
        if (background != null) {
            root.setBackground(background);
        }
        for (int res : new int[]{setIconRes(), setLogoRes()}) {
            if (res != 0) {
                ImageView image = new ImageView(this);
                image.setImageResource(res);
                root.addView(image);
            }
        }
        TextView name = new TextView(this);
        name.setText(setAppName());
        name.setTextSize(20);
        name.setGravity(Gravity.CENTER);
        root.addView(name);
        if (isAnimator()) {
            root.setAlpha(0f);
            root.animate().alpha(1f).setDuration(500).start();
        }
        setContentView(root);

        List<String> missing = new ArrayList<>();
        for (String permission : setPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            toMain();
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            toMain();
        }
    }

    private void toMain() {
        String main = ((ModuleInitApplication) getApplication()).setMainActivityFullName();
        startActivity(new Intent().setClassName(this, main));
        finish();
    }
}
