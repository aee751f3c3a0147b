/*
 * Exercises the marquee screen: typed text, the size slider and the color wheel restyle its
 * marquee, and the full-screen menu item passes the same text, color, size and speed on to the
 * full-screen activity. The second test checks the heart menu item against the stored favourite
 * row, reading the icon's tint by drawing it into a bitmap, and uses RxJava's scheduler hook to
 * keep the row from loading for one early screen.
 */
package com.obtador.tools.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.obtador.tools.R;
import com.obtador.tools.TestSupport;
import com.obtador.tools.tool.Torch.MarqueeTextView2;
import com.obtador.tools.ui.QpxsActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RaceLampActivityTest {

  /**
   * A tap: down then up at one point and one time, sent straight to the view's dispatchTouchEvent.
   */
  private static void touch(View view, float x, float y) {
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
  }

  /**
   * Menu items are looked up on the toolbar's own menu by id.
   */
  private static MenuItem item(ToolBaseActivity activity, int id) {
    return ((Toolbar) activity.findViewById(R.id.toolBar)).getMenu().findItem(id);
  }

  @Test
  public void typedTextSizeAndColourGoFullScreen() {
    RaceLampActivity activity = Robolectric.buildActivity(RaceLampActivity.class).setup().get();
    // On the black page, the toolbar is a bar of its own with a light title.
    Toolbar bar = activity.findViewById(R.id.toolBar);
    assertEquals(0xFF1E88E5, ((ColorDrawable) bar.getBackground()).getColor());
    for (int i = 0; i < bar.getChildCount(); i++) {
      if (bar.getChildAt(i) instanceof TextView) {
        assertEquals(Color.WHITE, ((TextView) bar.getChildAt(i)).getCurrentTextColor());
      }
    }
    MarqueeTextView2 marquee = activity.findViewById(R.id.test);
    ((EditText) activity.findViewById(R.id.et_detail)).setText("你好 Tools");
    assertEquals("你好 Tools", marquee.getText());

    // The size slider half way up: 50, and the text size is 11 times that.
    View size = activity.findViewById(R.id.vsb_text_size);
    touch(size, size.getWidth() / 2f, size.getHeight() / 2f);
    assertEquals(550f, marquee.getTextSize(), 0.01f);

    // The right edge of the wheel on its middle line is pure red.
    LinearLayout colors = activity.findViewById(R.id.ll_color);
    // The wheel is the last child of the color row.
    View wheel = colors.getChildAt(colors.getChildCount() - 1);
    // x equals the full width, the wheel's rightmost point.
    touch(wheel, wheel.getWidth(), wheel.getHeight() / 2f);
    assertEquals(Color.RED, marquee.getTextColor());
    // The info text ends with the color as ARGB hex: alpha FF, then red FF, green 00, blue 00.
    assertTrue(((TextView) activity.findViewById(R.id.tv_info)).getText().toString().endsWith("#FFFF0000"));

    activity.onOptionsItemSelected(item(activity, R.id.qpxs));
    Intent full = shadowOf(activity).getNextStartedActivity();
    // Built from the started intent, so everything shown on the full-screen page must arrive
    // through that intent.
    QpxsActivity qpxs = Robolectric.buildActivity(QpxsActivity.class, full).setup().get();
    MarqueeTextView2 shown = qpxs.findViewById(R.id.qpxsnr);
    assertEquals("你好 Tools", shown.getText());
    assertEquals(Color.RED, shown.getTextColor());
    assertEquals(550f, shown.getTextSize(), 0.01f);
    // The speed was never changed in this test, so 3 is the value passed on untouched.
    assertEquals(3f, shown.getTextSpeed(), 0f);
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, qpxs.getRequestedOrientation());
  }

  /**
   * Draws the icon at its intrinsic size into a bitmap and returns the center pixel, so a tinted
   * icon shows its tint there.
   */
  private static int tint(MenuItem item) {
    Drawable icon = item.getIcon();
    Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
    icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
    icon.draw(new Canvas(bitmap));
    return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
  }

  @Test
  public void heartTogglesTheFavourite() throws InterruptedException {
    TestSupport.tools();
    boolean before = TestSupport.tool(R.string.str_pmd).isAdd();
    // A tap before the screen's row has loaded (its query not yet run) changes nothing.
    RxJavaPlugins.setIoSchedulerHandler(scheduler -> new TestScheduler());
    try {
      RaceLampActivity early = Robolectric.buildActivity(RaceLampActivity.class).setup().get();
      early.onOptionsItemSelected(item(early, R.id.like));
    } finally {
      RxJavaPlugins.setIoSchedulerHandler(null);
    }
    RaceLampActivity activity = Robolectric.buildActivity(RaceLampActivity.class).setup().get();
    // Once the screen's row has loaded, the menu is built again and shows its state.
    assertTrue(TestSupport.await(() -> tint(item(activity, R.id.like)) != Color.WHITE));

    // The first tap turns the favourite to the opposite of its stored state and the second turns
    // it back, each waiting until both the stored flag and the icon color, like or gray, agree.
    for (boolean expected : new boolean[]{!before, before}) {
      activity.onOptionsItemSelected(item(activity, R.id.like));
      int color = ContextCompat.getColor(activity, expected ? R.color.like : R.color.gray);
      assertTrue(TestSupport.await(() -> TestSupport.tool(R.string.str_pmd).isAdd() == expected
          && tint(item(activity, R.id.like)) == color));
    }
  }
}
