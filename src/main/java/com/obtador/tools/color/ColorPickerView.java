package com.obtador.tools.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

import com.obtador.tools.utils.DimensionUtils;

import java.util.Locale;

/**
 * A colour wheel: the angle from the centre is the hue (red to the right, going counter-clockwise)
 * and the distance from the centre the saturation, full brightness. Touching it picks the colour
 * under the finger and reports it as alpha, red, green and blue.
 */
public class ColorPickerView extends View {
  public interface OnColorBackListener {
    void onColorBack(int alpha, int red, int green, int blue);
  }

  private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint saturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private OnColorBackListener listener;
  private int color = Color.WHITE;

  public ColorPickerView(Context context) {
    super(context);
  }

  public void setOnColorBackListener(OnColorBackListener listener) {
    this.listener = listener;
  }

  /**
   * The picked colour as #AARRGGBB.
   */
  public String getStrColor() {
    return String.format(Locale.ROOT, "#%08X", color);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int wanted = DimensionUtils.dip2px(getContext(), 200);
    int size = Math.min(resolveSize(wanted, widthMeasureSpec), resolveSize(wanted, heightMeasureSpec));
    setMeasuredDimension(size, size);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    float c = w / 2f;
    int[] hues = new int[7];
    for (int i = 0; i < hues.length; i++) {
      // The sweep goes clockwise on screen, so the hues run backwards to turn counter-clockwise.
      hues[i] = Color.HSVToColor(new float[]{(360 - i * 60) % 360, 1, 1});
    }
    huePaint.setShader(new SweepGradient(c, c, hues, null));
    saturationPaint.setShader(new RadialGradient(c, c, Math.max(c, 1), Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float c = getWidth() / 2f;
    canvas.drawCircle(c, c, c, huePaint);
    canvas.drawCircle(c, c, c, saturationPaint);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    float c = getWidth() / 2f;
    float dx = event.getX() - c;
    float dy = c - event.getY();
    float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
    float saturation = Math.min(1f, (float) Math.hypot(dx, dy) / c);
    color = Color.HSVToColor(new float[]{hue < 0 ? hue + 360 : hue, saturation, 1});
    if (listener != null) {
      listener.onColorBack(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
    }
    return true;
  }
}
