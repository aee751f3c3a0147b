package cn.rennolor.scyh_account.onClick;

import android.view.View;

/**
 * A click listener that lets through one click in each half second, so a double tap opens a
 * screen once.
 */
public abstract class OnMultiClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_DELAY_TIME = 500;
    private long lastClickTime;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long now = android.os.SystemClock.uptimeMillis();
        if (lastClickTime == 0 || now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onMultiClick(v);
        }
    }
}
