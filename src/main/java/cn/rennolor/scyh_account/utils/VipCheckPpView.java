/*
 * Builds the VIP prompt from the lib_pp_vip_check layout, puts the given text into it and shows it
 * in the middle of the activity's window.
 */
package cn.rennolor.scyh_account.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.rennolor.scyh_account.R;

/**
 * The pop-up that tells a user who is not VIP what the VIP brings, with a button to become one.
 */
public class VipCheckPpView extends PopupWindow {
    private final Activity activity;

    public VipCheckPpView(Activity activity, View.OnClickListener onClickListener, String content) {
        // The last argument makes the pop-up focusable, so it takes touches and the back key while
        // it is shown.
        super(activity.getLayoutInflater().inflate(R.layout.lib_pp_vip_check, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        View view = getContentView();
        ((TextView) view.findViewById(R.id.tv_content)).setText(content);
        // The pop-up closes first, and then the caller's listener receives the view of the pay
        // button.
        view.findViewById(R.id.btn_pay_vip).setOnClickListener(v -> {
            dismiss();
            onClickListener.onClick(v);
        });
    }

    public void showPopup() {
        // The decor view only supplies a window token; the gravity centres the pop-up on screen
        // with no offset.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
