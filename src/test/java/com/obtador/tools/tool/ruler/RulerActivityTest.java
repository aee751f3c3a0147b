/*
 * Checks that dragging the ruler's line reads the millimetre under it. A SurfaceView shadow
 * supplies a holder whose lockCanvas lends a bitmap's canvas, so the ruler's drawing thread has
 * somewhere to draw. The test fires surfaceCreated on the registered callbacks itself. It then
 * repeats a drag until the line follows and reads the tick count.
 */
package com.obtador.tools.tool.ruler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.obtador.tools.R;
import com.obtador.tools.TestSupport;
import com.obtador.tools.utils.RulerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RulerActivityTest.DrawableSurfaceView.class)
public class RulerActivityTest {

  /**
   * Robolectric's surface holder gives no canvas; this one lends a bitmap's, as a screen would.
   */
  @Implements(SurfaceView.class)
  public static class DrawableSurfaceView extends ShadowSurfaceView {
    /**
     * A new 1080 x 1920 bitmap is made on every lock, so nothing drawn carries over between
     * frames.
     */
    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
      @Override
      public Canvas lockCanvas() {
        return new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
      }
    };

    /**
     * Both methods return the same holder, so the callbacks the view adds through getHolder are
     * the ones read back through getFakeSurfaceHolder.
     */
    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
      return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
      return holder;
    }
  }

  @Test
  public void draggedLineReadsMillimetres() throws InterruptedException {
    RulerActivity activity = Robolectric.buildActivity(RulerActivity.class).setup().get();
    // The ruler is taken as the first child of the content frame.
    RulerView ruler = (RulerView) ((FrameLayout) activity.findViewById(R.id.content)).getChildAt(0);
    SurfaceHolder holder = ruler.getHolder();
    ((DrawableSurfaceView) Shadow.extract(ruler)).getFakeSurfaceHolder().getCallbacks()
        .forEach(callback -> callback.surfaceCreated(holder));
    // The line starts on 0; the target is a third of a tick past 37 mm.
    float to = ruler.getLineX() + 37 * ruler.tickSpacing + ruler.tickSpacing / 3;
    // The scale is drawn on its own thread; the line can be dragged once it is there.
    assertTrue(TestSupport.await(() -> {
      long now = SystemClock.uptimeMillis();
      // Each attempt starts from wherever the line is now, so a drag sent before the scale is
      // ready is simply retried.
      float from = ruler.getLineX();
      ruler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 10, 0));
      ruler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to, 10, 0));
      ruler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to, 10, 0));
      // The floats are compared exactly, so the line must land on the target itself.
      return ruler.getLineX() == to;
    }));
    // For example, with tickSpacing 10 the target is lineX + 370 + 3.33, and the reading is 37,
    // the whole ticks passed.
    assertEquals(37, ruler.getKedu());
  }
}
