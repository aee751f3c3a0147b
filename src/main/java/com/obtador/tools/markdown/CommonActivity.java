/*
 * Base activity that, on creation, sets an immersive status bar and registers the activity with
 * AppManager. It sends both permission results and activity results to the RequestPermissions
 * singleton, using the activity that the subclass returns from getInstance. For request code 120
 * the result is handled a second time after a 500 ms delay: a worker thread sleeps, then messages
 * the handler, and the handler repeats the call on the thread that built the activity.
 */
package com.obtador.tools.markdown;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import cn.rennolor.scyh_account.permission.RequestPermissions;
import cn.rennolor.scyh_account.statusbar.StatusBarUtil;

public abstract class CommonActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant results go through unchanged, together with the subclass's activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //权限返回回调
        RequestPermissions.getInstance().applyResultDispose(requestCode, grantResults, this.getInstance());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results carry no grant array, so null is passed in its place.
        super.onActivityResult(requestCode, resultCode, data);
        //权限返回回调
        RequestPermissions.getInstance().applyResultDispose(requestCode, null, this.getInstance());
        // Only code 120 gets the delayed second pass; every other code is handled once.
        if (requestCode == 120){
            new DelayedMessageThread().start();
        }
    }

    class DelayedMessageThread extends Thread{
        @Override
        public void run() {
            super.run();
            try {
                // If the sleep is interrupted the stack trace is printed and the message is still
                // sent, so the second pass is never lost.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so handleMessage
     * does not run on the worker thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //延时后再次处理请求码120的结果
            RequestPermissions.getInstance().applyResultDispose(120, null, getInstance());
        }
    };

    /**
     * Called again on every dispatch; the returned activity is what RequestPermissions works
     * against.
     */
    public abstract Activity getInstance();

}
