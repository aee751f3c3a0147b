/*
 * Draws one line of text, vertically centred. It is either centred horizontally or scrolls
 * leftward, and it redraws itself each animation frame while scrolling.
 */
package com.obtador.tools.tool.Torch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A marquee: one line of text, vertically centred, that scrolls from right to left by the speed
 * (pixels a frame) while scrolling is on, and starts again from the right once it has left.
 */
public class MarqueeTextView2 extends View {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private String text = "";
  private float textSpeed = 3;
  private boolean scroll = true;
  private float offset;

  public MarqueeTextView2(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint.setColor(Color.WHITE);
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text == null ? "" : text;
    invalidate();
  }

  public int getTextColor() {
    return paint.getColor();
  }

  public void setTextColor(int color) {
    paint.setColor(color);
    invalidate();
  }

  public float getTextSize() {
    return paint.getTextSize();
  }

  public void setTextSize(float size) {
    paint.setTextSize(size);
    invalidate();
  }

  public float getTextSpeed() {
    return textSpeed;
  }

  public void setTextSpeed(float speed) {
    textSpeed = speed;
    invalidate();
  }

  public void setScroll(boolean scroll) {
    this.scroll = scroll;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    float textWidth = paint.measureText(text);
    Paint.FontMetrics metrics = paint.getFontMetrics();
    // ascent is negative and descent positive, so subtracting their average puts the text's
    // midpoint on the view's centre line.
    float y = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f;
    if (!scroll) {
      canvas.drawText(text, (getWidth() - textWidth) / 2f, y, paint);
      return;
    }
    // offset counts the pixels moved since the text entered at the right edge.
    canvas.drawText(text, getWidth() - offset, y, paint);
    offset += textSpeed;
    // The text restarts once its right end is past the left edge. With width 100, a 50-pixel text
    // and speed 3, offset resets on passing 150, on frame 51.
    if (offset > getWidth() + textWidth) {
      offset = 0;
    }
    // Each scrolling draw asks for the next frame; with scroll off this line is not reached, so
    // the loop stops.
    postInvalidateOnAnimation();
  }
}
