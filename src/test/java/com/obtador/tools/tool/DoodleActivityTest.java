package com.obtador.tools.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.g23c.doodle.DoodleParams;

import com.obtador.tools.R;
import com.obtador.tools.tool.Torch.DoodleActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoodleActivityTest {

  private static boolean near(int expected, int actual) {
    return Math.abs(Color.red(expected) - Color.red(actual)) < 16
        && Math.abs(Color.green(expected) - Color.green(actual)) < 16
        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16;
  }

  @Test
  public void drawnStrokeIsSavedOnThePicture() throws Exception {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    File picture = new File(host.getCacheDir(), "white.png");
    Bitmap white = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
    white.eraseColor(Color.WHITE);
    try (FileOutputStream out = new FileOutputStream(picture)) {
      white.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    DoodleParams params = new DoodleParams();
    params.mImagePath = picture.getPath();
    params.mSavePath = new File(host.getCacheDir(), "white_doodle.jpg").getPath();
    params.mPaintUnitSize = 20;
    params.mPaintColor = Color.RED;
    DoodleActivity.startActivityForResult(host, params, 7);
    Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
    DoodleActivity activity = Robolectric.buildActivity(DoodleActivity.class, intent).setup().get();

    View doodle = ((FrameLayout) activity.findViewById(R.id.doodle_container)).getChildAt(0);
    float y = doodle.getHeight() / 2f;
    long now = SystemClock.uptimeMillis();
    // A line across the middle, and a second one that is taken back.
    doodle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, doodle.getWidth() * 0.2f, y, 0));
    doodle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, doodle.getWidth() * 0.8f, y, 0));
    doodle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, doodle.getWidth() * 0.8f, y, 0));
    doodle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, doodle.getWidth() / 2f, y - 200, 0));
    doodle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, doodle.getWidth() / 2f, y - 20, 0));
    activity.findViewById(R.id.btn_undo).performClick();
    activity.findViewById(R.id.btn_save).performClick();

    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertTrue(activity.isFinishing());
    Bitmap saved = BitmapFactory.decodeFile(params.mSavePath);
    assertEquals(100, saved.getWidth());
    assertTrue(near(Color.RED, saved.getPixel(50, 50)));
    assertTrue(near(Color.WHITE, saved.getPixel(50, 30)));
    assertTrue(near(Color.WHITE, saved.getPixel(5, 5)));
  }
}
