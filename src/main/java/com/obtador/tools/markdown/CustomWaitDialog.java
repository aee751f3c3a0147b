/*
 * Loading dialog that shows a spinning image above a message. The image, message and cancel flag
 * are kept in fields and applied in initView, which Dialog's onCreate runs when the dialog is
 * first shown. After that point only message still changes the screen. appear does not show the
 * dialog while its activity is finishing, and dismiss stops the spin.
 */
package com.obtador.tools.markdown;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtador.tools.R;

/**
 * 自定义等待对话框，基于{@link Dialog}类修改，定义对话框的动画和样式
 */

public class CustomWaitDialog extends Dialog {
	/** 载入时的提示文字 */
	private TextView tvMessage;
	/** 提示文字的文字 */
	private String message;
	/** 动画 */
	private RotateAnimation animation;
	/** 图片资源 */
	private int imageID = R.drawable.ic_dialog_loadings;
	/** 是否可以中断 */
	private boolean cancelable = true;
	/** 绑定的Activity */
	private final Activity activity;

	/**
	 * 一个参数的构造方法。因为要依附activity存在，故只接收{@link Activity}对象
	 * 
	 * @param context
	 *            context对象
	 */
	public CustomWaitDialog(Context context) {
		super(context, R.style.LoadingDialogs);
		// Any Context that is not an Activity fails here with a ClassCastException.
		this.activity = (Activity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	/**
	 * 设置载入文字图标
	 * 
	 * @param loadingImageResourceId
	 *            res
	 */
	public void imageRs(int loadingImageResourceId) {
		// The new image is used only if this is set before the dialog's first show.
		this.imageID = loadingImageResourceId;
	}

	/**
	 * 设置载入时提示文字
	 * 
	 * @param message
	 *            文字
	 */
	public void message(String message) {
		this.message = message;
		// Before the view exists the text is only stored, and initView applies it later.
		if (tvMessage != null)
			tvMessage.setText(message);
	}

	/**
	 * 设置是否可被中断。此设置必须在initView调用前设置，否则可能失效
	 * 
	 * @param cancelable
	 *            是否可以被中断(default:true)
	 */
	public void cancelable(boolean cancelable) {
		// onKeyDown reads this field at any time, but Dialog's own setCancelable only receives it
		// in initView.
		this.cancelable = cancelable;
	}

	/**
	 * 显示
	 */
	public void appear() {
		if (!activity.isFinishing())
			show();
	}

	/**
	 * 清除
	 */
	public void vanish() {
		dismiss();
	}

	/**
	 * 初始化布局。
	 */
	private void initView() {
		setContentView(R.layout.dialog_containers);
		// When no message was given, the string resource is used as the default text.
		if (message == null)
			message = activity.getString(R.string.Please_wait);
		WindowManager wm = getWindow().getWindowManager();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 1;
		// For example, a 1080 px wide display gives height 360 and width (int)(360/0.618) = 582.
		params.height = wm.getDefaultDisplay().getWidth() / 3;
		params.width = (int) (params.height / 0.618);
		getWindow().setAttributes(params);
		setCancelable(cancelable);

		tvMessage = findViewById(R.id.tv_loading);
		ImageView imageView = findViewById(R.id.iv_loading);
		tvMessage.setText(message);
		imageView.setImageResource(imageID);
		// Zero specs are UNSPECIFIED, so the view measures to the image's natural size, which is
		// needed for the pivot below.
		imageView.measure(0, 0);
		/* 动画 */
		animation = new RotateAnimation(0, 360, imageView.getMeasuredWidth() >> 1, imageView.getMeasuredHeight() >> 1);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(1000);
		// The image turns once per second at a steady rate, with no end, until dismiss cancels it.
		animation.setRepeatCount(Animation.INFINITE);
		imageView.startAnimation(animation);
	}

	/**
	 * 对话框被取消的时候调用，将动画也一并取消
	 */
	@Override
	public void dismiss() {
		// 动画未初始化时为空，需先判断
		if (animation != null)
			animation.cancel();
		super.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A dialog that cannot be cancelled consumes back; otherwise Dialog tracks it and cancels.
		if (keyCode == KeyEvent.KEYCODE_BACK && !cancelable) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
