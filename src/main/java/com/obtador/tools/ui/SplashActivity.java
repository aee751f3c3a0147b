/*
 * Configures the ad module's splash screen through its override hooks: the app name, the runtime
 * permissions to request, no animation, the launcher icon, no logo resource (0) and no root
 * background (null).
 */
package com.obtador.tools.ui;

import android.Manifest;
import android.graphics.drawable.Drawable;

import cn.rennolor.module_ad.ADSplashActivity;

import com.obtador.tools.R;

public class SplashActivity extends ADSplashActivity {
    @Override
    public String setAppName() {
        return getString(R.string.app_name);
    }

    @Override
    protected String[] setPermissions() {
        return new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.CAMERA};
    }

    @Override
    public boolean isAnimator() {
        return false;
    }

    @Override
    public int setIconRes() {
        return R.mipmap.ic_launcher;
    }

    @Override
    public int setLogoRes() {
        return 0;
    }

    @Override
    public Drawable setRootBackground() {
        return null;
    }
}
