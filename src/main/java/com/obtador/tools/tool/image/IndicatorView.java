/*
 * Draws a crosshair inside two concentric rings and lets the user drag the view around the screen
 * with one finger. onMeasure stores the size in width and height. onDraw uses them for the shapes,
 * and onTouchEvent uses them for its drag bounds. setColor changes both paints on the next draw.
 */
package com.obtador.tools.tool.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.obtador.tools.utils.DimensionUtils;
import com.obtador.tools.utils.DisplayUtil;

public class IndicatorView extends View {
    private final Paint linePaint = new Paint();
    private final Paint circlePaint = new Paint();
    private float moveX,moveY;

    private int width,height,color = Color.GRAY;
    private final int strokeWidth = DimensionUtils.dip2px(getContext(),8);
    private final int padding = DimensionUtils.dip2px(getContext(),4);
    private final int screenWidth, screenHeight;

    public IndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        screenWidth = DisplayUtil.getScreenWidth(context);
        screenHeight = DisplayUtil.getScreenHeight(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // setColor also resets the alpha, undoing the setAlpha(155) that the previous draw left on
        // circlePaint.
        linePaint.setColor(color);
        linePaint.setStrokeWidth(3);
        linePaint.setAntiAlias(true);

        circlePaint.setColor(color);
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeWidth(strokeWidth);
        circlePaint.setStyle(Paint.Style.STROKE);

        canvas.drawLine(width / 2,padding,width / 2,height - padding,linePaint);
        canvas.drawLine(padding,height / 2,width - padding,height / 2,linePaint);

        // Both radii come from width alone. With width 100, padding 4 and stroke 8, this ring has
        // radius 42 (band 38 to 46) and the faded ring radius 46 (band 42 to 50), so the outer
        // edge reaches the view edge.
        canvas.drawCircle(width / 2,height / 2,width / 2 - strokeWidth / 2 - padding,circlePaint);
        circlePaint.setAlpha(155);
        canvas.drawCircle(width / 2,height / 2,width / 2 - padding,circlePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Any mode other than EXACTLY, including AT_MOST, gets a fixed 32 dp side without checking
        // the offered size.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = DimensionUtils.dip2px(getContext(),32);
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = DimensionUtils.dip2px(getContext(),32);
        }
        setMeasuredDimension(width, height);
    }


    public void setColor(int color) {
        if (this.color != color) {
            this.color = color;
            invalidate();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_MOVE:
                // ACTION_DOWN stored the finger in view coordinates. Since the view moves with the
                // finger, the offset from that point is the drag distance for this event.
                float translationX = getX() + (event.getX() - moveX);
                float translationY = getY() + (event.getY() - moveY);
                // (-width) >> 1 is minus half the width, so each axis moves only while the view's
                // center stays on screen. With width 100 and screen width 1080, x must lie
                // strictly between -50 and 1030. A rejected axis keeps its old value.
                if (translationX > -width >> 1 && translationX < screenWidth - (width >> 1)){
                    setTranslationX(translationX);
                }
                if (translationY > -height >> 1 && translationY < screenHeight - (height >> 1)){
                    setTranslationY(translationY);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                moveX = event.getX();
                moveY = event.getY();
                break;
        }
        // Returning true for every action is what makes the view receive the moves that follow
        // ACTION_DOWN.
        return true;
    }
}
