/*
 * A single-thumb slider fixed to 0 to 100 that reports its one value as both left and right; the
 * library's second thumb, settable range and rsb_ styling attributes are not read here.
 */
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the jaygoo RangeSeekBar library (not served): a single-thumb slider over 0 to 100,
 * horizontal; the touch position sets the value and tells the listener.
 */
public class RangeSeekBar extends View {
    protected static final float MIN = 0;
    protected static final float MAX = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRangeChangedListener listener;
    private float progress;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setProgress(float value) {
        progress = Math.max(MIN, Math.min(MAX, value));
        if (listener != null) {
            listener.onRangeChanged(this, progress, progress, false);
        }
        invalidate();
    }

    /**
     * Where a touch lies along the bar, from 0 at the start to 1 at the end.
     */
    protected float fraction(MotionEvent event) {
        return event.getX() / Math.max(1, getWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onStartTrackingTouch(this, true);
        }
        progress = MIN + Math.max(0, Math.min(1, fraction(event))) * (MAX - MIN);
        if (listener != null) {
            listener.onRangeChanged(this, progress, progress, true);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                listener.onStopTrackingTouch(this, true);
            }
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean vertical = getHeight() > getWidth();
        float length = vertical ? getHeight() : getWidth();
        float across = (vertical ? getWidth() : getHeight()) / 2f;
        float at = (progress - MIN) / (MAX - MIN) * length;
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(across / 4);
        if (vertical) {
            canvas.drawLine(across, 0, across, length, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(across, length - at, across / 2, paint);
        } else {
            canvas.drawLine(0, across, length, across, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(at, across, across / 2, paint);
        }
    }
}
