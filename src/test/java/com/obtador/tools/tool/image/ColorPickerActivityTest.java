/*
 * Checks that the colour picker screen reports the pixel under a draggable indicator. pick writes
 * a two-tone PNG to the cache, grants storage and camera permissions, and chooses a toolbar menu
 * item. It then feeds the file back as the result of the content picker it asserts was started.
 * drag sends a down, move and up triple starting at the view's centre. The test waits for the
 * image, lets the main looper run past the snapshot delay, and drags the indicator onto each half
 * in turn.
 */
package com.obtador.tools.tool.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.obtador.tools.R;
import com.obtador.tools.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPickerActivityTest {
  /**
   * Opaque ARGB colours. The button is expected to show each one as its eight-digit hex text, with
   * black text on LIGHT and white text on DARK.
   */
  private static final int LIGHT = 0xFFFFEB3B;
  private static final int DARK = 0xFF0D47A1;

  /**
   * Robolectric gives each test a new application, which the app has once: Glide, a singleton
   * holding its first application, is made again on this test's application.
   */
  @Before
  public void setUp() {
    Glide.tearDown();
  }

  /**
   * A picture picked through the menu: its left half light, its right half dark.
   */
  static void pick(Activity activity, int menuItem, int left, int right) throws Exception {
    // The whole 100 x 100 bitmap is filled with left first; the rect from x = 50 to 100 then
    // paints over the right half, so columns 0 to 49 keep left.
    Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(picture);
    canvas.drawColor(left);
    Paint paint = new Paint();
    paint.setColor(right);
    canvas.drawRect(50, 0, 100, 100, paint);
    // Every call writes the same file name, so a later pick overwrites the earlier picture.
    File file = new File(activity.getCacheDir(), "picked.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // Granted on the application's shadow, so the screen's permission checks see both permissions
    // as held.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolBar)).getMenu().findItem(menuItem));
    // Takes the latest startActivityForResult call. receiveResult then routes the data to
    // onActivityResult with that call's request code.
    ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
    assertEquals("image/*", picker.intent.getType());
    shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
  }

  /**
   * A horizontal drag only: dy is 0.
   */
  private static void drag(View view, float dx) {
    drag(view, dx, 0);
  }

  private static void drag(View view, float dx, float dy) {
    // All three events share one timestamp, so the gesture has no duration. The coordinates are
    // local to the view, and each event after the first is offset by dx and dy from its centre.
    long now = SystemClock.uptimeMillis();
    float x = view.getWidth() / 2f;
    float y = view.getHeight() / 2f;
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
  }

  @Test
  public void showsTheColourUnderTheIndicator() throws Exception {
    ColorPickerActivity activity = Robolectric.buildActivity(ColorPickerActivity.class).setup().get();
    pick(activity, R.id.getImage, LIGHT, DARK);
    ImageView image = activity.findViewById(R.id.image_view);
    // The image view gets its drawable only after loading, so the test waits for it rather than
    // checking at once.
    assertTrue(TestSupport.await(() -> image.getDrawable() != null));
    // The snapshot of the picture is taken half a second after it is shown.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

    MaterialButton button = activity.findViewById(R.id.materialButton);
    View indicator = activity.findViewById(R.id.indicator_view);
    // For a frame 400 px wide, quarter is 100, so the first drag moves the indicator 100 px left
    // of where it sits, into the LIGHT half.
    float quarter = activity.findViewById(R.id.frameLayout).getWidth() / 4f;
    drag(indicator, -quarter);
    assertEquals("#FFFFEB3B", button.getText().toString());
    assertEquals(Color.BLACK, button.getCurrentTextColor());

    // The indicator now sits a quarter left of centre, so a drag of twice that distance puts it a
    // quarter right of centre, in the DARK half.
    drag(indicator, 2 * quarter);
    assertEquals("#FF0D47A1", button.getText().toString());
    assertEquals(Color.WHITE, button.getCurrentTextColor());

    // The indicator's centre right on the picture's bottom edge, just outside it: the colour stays.
    drag(indicator, 0, image.getHeight() - indicator.getTranslationY() - indicator.getHeight() / 2f);
    // A zero tolerance means the drag must put the centre exactly on the image's height, so the
    // colour check below tests the boundary itself.
    assertEquals(image.getHeight(), indicator.getTranslationY() + indicator.getHeight() / 2f, 0f);
    assertEquals("#FF0D47A1", button.getText().toString());
  }
}
