/*
 * Draws a millimetre ruler on a SurfaceView, with a draggable vertical pointer and a round knob at
 * the screen centre that shows the pointer's reading. The constructor converts dp and mm sizes to
 * pixels and registers for surface callbacks. surfaceCreated makes the first draw on a new thread;
 * touch drags then move lineX, recompute kedu and redraw. Each redraw runs drawRuler and then
 * drawKnob on one locked canvas, and drawRuler also sets maxLineX, the right-hand clamp for drags.
 */
package com.obtador.tools.utils;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.obtador.tools.R;

public class RulerView extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder surfaceHolder;
    private Paint tickPaint, linePaint, textPaint;
    private int backgroundColor, knobColor, knobStrokeColor;

    /**
     * These are pixel sizes set once in initFromActivity; tickScale is rewritten for each tick
     * while drawing.
     */
    public float tickHeight;
    public float tickSpacing, tickScale;
    public float textSize;
    public float smallTextSize, largeTextSize;
    public float knobRadius, knobInnerRadius, thumbRadius;
    public float strokeWidth;
    public float margin;
    /**
     * These are the full display size in pixels, not the view's size; the ruler length and the
     * knob centre are based on them.
     */
    public int screenWidth, screenHeight;
    public RulerView(Activity acty) {
        super(acty);
        initFromActivity(acty);
    }

    private void initFromActivity(Activity activity) {
        int tickColor = ContextCompat.getColor(activity, R.color.dk_gray);

        backgroundColor = ContextCompat.getColor(activity, R.color.white);
        knobColor = ContextCompat.getColor(activity, R.color.light_black);
        knobStrokeColor = ContextCompat.getColor(activity, R.color.dk_gray);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);

        // knobInnerRadius (40dp) is smaller than knobRadius (46dp). The disc drawn with it sits
        // inside the knob and leaves a 6dp ring.
        knobRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46f, displayMetrics);
        knobInnerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, displayMetrics);
        thumbRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, displayMetrics);
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, displayMetrics);

        largeTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, displayMetrics);
        smallTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, displayMetrics);

        // 每个刻度间隔 1 毫米
        tickSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1f, displayMetrics);
        tickHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, displayMetrics);

        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, displayMetrics);
        // margin is half the label size (10dp). It is the x of the zero tick and the leftmost
        // pointer position; doubled, it is the grab distance for the pointer.
        margin = textSize / 2;

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);

        tickPaint = new Paint();
        tickPaint.setColor(tickColor);

        linePaint = new Paint();
        linePaint.setColor(tickColor);
        linePaint.setStrokeWidth(4f);

        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setColor(tickColor);

        lineX = margin;
        kedu = 0;
    }


    /**
     * This sets only the reading shown in the knob. The pointer is moved separately through
     * setLineX, and the next drag recomputes kedu from lineX.
     */
    public void setKedu(int kedu) {
        this.kedu = kedu;
        drawRuler();
    }
    public int getKedu() {
        return kedu;
    }


    public void setLineX(float lineX) {
        this.lineX = lineX;
        drawRuler();
    }
    public float getLineX() {
        return lineX;
    }


    private void drawRuler() {
        Canvas canvas = null;
        try {
            // When the surface is not ready, lockCanvas returns null. The next call then throws,
            // and the catch posts nothing because canvas is null.
            canvas = surfaceHolder.lockCanvas();
            canvas.drawColor(backgroundColor);

            float startLin = margin;
            // Ticks are 1 mm apart starting at margin, and the loop stops before screenWidth -
            // margin, which leaves a right margin equal to the left one.
            for (int i = 0; screenWidth - margin - startLin > 0; i++) {
                tickScale = 0.5f;
                // Tick i lies i millimetres from zero. Every 10th tick is full height with label
                // i/10 in centimetres, other multiples of 5 are 3/4 height, and the rest are half
                // height. For example, i = 20 is labelled "2", and i = 15 is 0.75 × tickHeight.
                if (i % 5 == 0) {
                    if ((i & 1) == 0) {
                        tickScale = 1.0f;
                        String s = String.valueOf(i / 10);
                        Rect bounds = new Rect();
                        float v = textPaint.measureText(s);
                        textPaint.getTextBounds(s, 0, s.length(), bounds);

                        // The label is centred on its tick by half its measured width, and its
                        // baseline sits below the tallest tick.
                        canvas.drawText(
                                s,
                                startLin - v / 2,
                                tickHeight + textSize / 2 + bounds.height(),
                                textPaint);
                    } else tickScale = 3.0f/4;
                }
                RectF r = new RectF();
                r.left = startLin - 1;
                r.top = 0;
                r.right = startLin + 1;
                r.bottom = 0 + tickHeight * tickScale;
                canvas.drawRect(r, tickPaint);
                startLin += tickSpacing;
            }

            // The loop moved startLin one step past the last tick, so stepping back gives that
            // tick's x. maxLineX stays 0 until the first draw.
            maxLineX = startLin - tickSpacing;
            // drawKnob 负责提交画布
            drawKnob(canvas);
        } catch (Throwable e) {
            // Normally drawKnob posts the canvas; this path posts it only when drawing failed
            // after the lock, so that the lock is released.
            if (canvas != null) {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    float maxLineX;
    private void drawKnob(Canvas canvas) {
        String[] digits = new String[2];

        // The reading is split into centimetres and millimetres: kedu 37 shows a large "3" and a
        // small "7".
        digits[0] = String.valueOf(kedu / 10);

        digits[1] = String.valueOf(kedu % 10);


        Paint largeTextPaint = new Paint();
        Paint smallTextPaint = new Paint();
        largeTextPaint.setAntiAlias(true);
        largeTextPaint.setColor(backgroundColor);
        largeTextPaint.setTextSize(largeTextSize);
        Rect bounds = new Rect();
        float measureText = largeTextPaint.measureText(digits[0]);
        // 获取文字的宽度和高度
        largeTextPaint.getTextBounds(digits[0], 0, digits[0].length(), bounds);
        Rect smallTextBounds = new Rect();
        smallTextPaint.setAntiAlias(true);
        smallTextPaint.setColor(backgroundColor);
        smallTextPaint.setTextSize(smallTextSize);
        float smallTextWidth = smallTextPaint.measureText(digits[1]);
        // 获取文字的宽度和高度
        smallTextPaint.getTextBounds(digits[1], 0, digits[1].length(), smallTextBounds);

        // 绘制指针线
        canvas.drawLine(
                lineX,
                0,
                lineX,
                screenHeight,
                linePaint);
        Paint savePaint = new Paint();
        savePaint.setColor(backgroundColor);
        savePaint.setAntiAlias(true);
        savePaint.setStyle(Paint.Style.FILL);
        Paint knobPaint = new Paint();
        knobPaint.setAntiAlias(true);
        knobPaint.setColor(knobColor);
        knobPaint.setStyle(Paint.Style.FILL);
        knobPaint.setStrokeWidth(strokeWidth);

        // Circles are painted in order: background-coloured discs clear the knob area, then the
        // knob in knobColor, then the inner disc in knobStrokeColor, then a thumb circle offset by
        // raw-pixel constants.
        canvas.drawCircle(screenWidth / 2, screenHeight / 2, knobRadius, savePaint);
        canvas.drawCircle(screenWidth / 2, screenHeight / 2, knobInnerRadius, savePaint);
        canvas.drawCircle(screenWidth / 2, screenHeight / 2, knobRadius, knobPaint);
        knobPaint.setColor(knobStrokeColor);
        canvas.drawCircle(screenWidth / 2, screenHeight / 2, knobInnerRadius, knobPaint);
        knobPaint.setColor(knobColor);
        canvas.drawCircle(screenWidth / 2 + knobRadius - 20,
                screenHeight / 2 + knobRadius / 2 + 20, thumbRadius, savePaint);
        canvas.drawCircle(screenWidth / 2 + knobRadius - 20,
                screenHeight / 2 + knobRadius / 2 + 20, thumbRadius, knobPaint);
        // 绘制刻度文字
        canvas.drawText(
                digits[0],
                screenWidth / 2 - measureText / 2,
                screenHeight / 2 + bounds.height() / 2,
                largeTextPaint);
        canvas.drawText(
                digits[1],
                screenWidth / 2 + knobRadius - smallTextWidth / 2 - 20,
                screenHeight / 2 + smallTextBounds.height() / 2 + knobRadius / 2 + 20,
                smallTextPaint);

        // Posting here ends the lock taken in drawRuler, so drawKnob must only receive a canvas
        // from that lock.
        surfaceHolder.unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        // The first draw runs off the UI thread once the surface exists; later redraws from the
        // touch handlers run on the UI thread.
        new Thread(() -> redrawFromThread(this)).start();
    }
    static void redrawFromThread(RulerView me) {
        me.drawRuler();
    }
    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }
    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
    }


    int kedu;
    float lineX;
    float lastTouchX;
    float touchDistance;
    boolean dragging = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchUp();
                break;
        }

        return true;
    }

    private void onTouchDown(float touchX) {
        // A drag starts only when the finger lands within margin * 2 (20dp) of the pointer line;
        // otherwise moves are ignored until the next down.
        touchDistance = Math.abs(touchX - lineX);
        if (touchDistance <= margin * 2) {
            lastTouchX = touchX;
            dragging = true;
        }
    }

    private void onTouchUp() {
        dragging = false;
        lastTouchX = -1;
        drawRuler();
    }

    private void onTouchMove(float touchX) {
        if (dragging) {
            float deltaX = touchX - lastTouchX;

            // The pointer moves by the finger's change since the last event rather than jumping to
            // the finger, so grabbing it off-centre keeps the offset.
            lineX = lineX + deltaX;
            if (lineX < margin) lineX = margin;
            else if (lineX > maxLineX) lineX = maxLineX;
            // The reading is the rounded tick count from zero. If margin were 30 px and
            // tickSpacing 10 px, lineX 157 would give (157-30)/10 = 12.7, so kedu 13.
            kedu = Math.round((lineX - margin) / tickSpacing);
            lastTouchX = touchX;
            drawRuler();
        }
    }
}
