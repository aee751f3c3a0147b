/*
 * Draws a half-circle scale on the view's bottom edge and turns each touch into the arm's angle.
 * onTouchEvent derives the angle from the touch point, stores it in the angle field and
 * invalidates, so onDraw repaints the arm there. When a listener is set, it hears start only on a
 * press, the angle on every touch event, and stop only on release.
 */
package com.obtador.tools.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A half-circle protractor standing on the bottom edge of the view, with a tick every degree and
 * an arm from its centre. Dragging moves the arm; its angle runs from 0 (pointing right) to 180
 * (pointing left).
 */
public class ProtractorView extends View {
  public interface OnProtractorViewChangeListener {
    void onProgressChanged(ProtractorView protractorView, int currentAngle, boolean isMaunal);

    void onStartTrackingTouch(ProtractorView protractorView);

    void onStopTrackingTouch(ProtractorView protractorView);
  }

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private OnProtractorViewChangeListener listener;
  /**
   * Until the first touch the arm points straight up.
   */
  private int angle = 90;

  public ProtractorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint.setColor(Color.WHITE);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(3);
  }

  public void setOnProtractorViewChangeListener(OnProtractorViewChangeListener listener) {
    this.listener = listener;
  }

  private float radius() {
    // Fits the smaller of half the width and the full height, less 8 px, so a 400x150 view gets r
    // = 142.
    return Math.min(getWidth() / 2f, getHeight()) - 8;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float cx = getWidth() / 2f;
    float cy = getHeight();
    float r = radius();
    canvas.drawArc(cx - r, cy - r, cx + r, cy + r, 180, 180, false, paint);
    for (int degree = 0; degree <= 180; degree++) {
      // Ticks are r/10 long at each tenth degree, r/15 at the other fifths and r/25 otherwise:
      // with r = 150, that is 15, 10 and 6 px.
      float length = degree % 10 == 0 ? r / 10 : degree % 5 == 0 ? r / 15 : r / 25;
      double a = Math.toRadians(degree);
      float cos = (float) Math.cos(a);
      float sin = (float) Math.sin(a);
      canvas.drawLine(cx + r * cos, cy - r * sin, cx + (r - length) * cos, cy - (r - length) * sin, paint);
    }
    double a = Math.toRadians(angle);
    canvas.drawLine(cx, cy, cx + r * (float) Math.cos(a), cy - r * (float) Math.sin(a), paint);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
      listener.onStartTrackingTouch(this);
    }
    // Uses the height above the bottom edge and the offset from the centre. A touch left of centre
    // at bottom level gives 180, and one below the bottom gives a negative angle that is clamped
    // to 0.
    double degrees = Math.toDegrees(Math.atan2(getHeight() - event.getY(), event.getX() - getWidth() / 2f));
    angle = (int) Math.round(Math.max(0, Math.min(180, degrees)));
    invalidate();
    if (listener != null) {
      listener.onProgressChanged(this, angle, true);
      if (event.getAction() == MotionEvent.ACTION_UP) {
        listener.onStopTrackingTouch(this);
      }
    }
    return true;
  }
}
