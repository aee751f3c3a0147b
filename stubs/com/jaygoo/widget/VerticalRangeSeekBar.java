package com.jaygoo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Stand-in for the jaygoo RangeSeekBar library (not served): the slider standing upright, 0 at
 * the bottom and 100 at the top.
 */
public class VerticalRangeSeekBar extends RangeSeekBar {
    public VerticalRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float fraction(MotionEvent event) {
        return 1 - event.getY() / Math.max(1, getHeight());
    }
}
