package cn.rennolor.module_ad.view;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * Stand-in for the ad module's wait dialog: it shows a spinner while the app works; no ad is
 * fetched or shown.
 */
public class WaitAdDialog extends Dialog {
    public WaitAdDialog(Activity activity, boolean cancelable) {
        super(activity);
        setCancelable(cancelable);
        setContentView(new ProgressBar(activity));
    }

    public void onDestroy() {
        if (isShowing()) {
            dismiss();
        }
    }
}
