package com.obtador.tools.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that shrinks while it is pressed and grows back when let go, as Metro tiles do.
 */
public class MetroImageView extends AppCompatImageView {
  private float scale = 1f;
  private int duration;

  public MetroImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Pressing shrinks the image to scale in duration milliseconds.
   */
  public void addClickScale(float scale, int duration) {
    this.scale = scale;
    this.duration = duration;
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      animate().scaleX(scale).scaleY(scale).setDuration(duration).start();
    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
      animate().scaleX(1f).scaleY(1f).setDuration(duration).start();
    }
    return super.onTouchEvent(event);
  }
}
