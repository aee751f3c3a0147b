/*
 * Covers the protractor screen: the angle read from a touch, the camera preview behind it and the
 * favourite heart. field reads a private field by reflection, which lets the test watch the camera
 * helper's device. tint draws an ImageView's drawable into a bitmap and returns its centre pixel,
 * so the heart's colour can be compared with colour resources. The favourite test reads the tools
 * table through TestSupport and checks that one tap flips the stored flag and the heart's colour
 * together.
 */
package com.obtador.tools.tool.ruler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obtador.tools.R;
import com.obtador.tools.TestSupport;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProtractorActivityTest {

  /**
   * Looks only on the owner's runtime class, not its superclasses; getDeclaredField throws
   * NoSuchFieldException when the field is absent there.
   */
  private static Object field(Object owner, String name) throws Exception {
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner);
  }

  /**
   * Draws at the drawable's intrinsic size. A drawable reporting no intrinsic size returns -1, and
   * createBitmap throws for a width or height that is not positive.
   */
  private static int tint(ImageView view) {
    Drawable icon = view.getDrawable();
    Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
    icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
    icon.draw(new Canvas(bitmap));
    // The centre pixel is taken as the colour of the icon.
    return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
  }

  @Test
  public void dragShowsTheAngle() {
    ProtractorActivity activity = Robolectric.buildActivity(ProtractorActivity.class).setup().get();
    View protractor = activity.findViewById(R.id.protractor_view);
    // Relative to the bottom centre, a point 100 right and 100 up makes 45° with the rightward
    // baseline. A point 100 to the left on the baseline makes 180°. These are the two values
    // asserted.
    float cx = protractor.getWidth() / 2f;
    float bottom = protractor.getHeight();
    long now = SystemClock.uptimeMillis();
    protractor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cx + 100, bottom - 100, 0));
    assertEquals("45°", ((TextView) activity.findViewById(R.id.tv_angle)).getText().toString());
    protractor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, cx - 100, bottom, 0));
    assertEquals("180°", ((TextView) activity.findViewById(R.id.tv_angle)).getText().toString());
  }

  @Test
  public void previewOpensTheBackCamera() throws Exception {
    CameraManager cameras = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
    // Registers one camera, with id "0" and default characteristics, so the camera manager has a
    // device to open.
    shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    ProtractorActivity activity = Robolectric.buildActivity(ProtractorActivity.class).setup().get();
    // Called by hand with a new texture, because no real surface becomes available here; 320 x 480
    // is the size given to the preview.
    activity.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 480);
    Object cameraUtil = field(activity, "mCameraUtil");
    // The device need not be set when the call returns, so the test polls for it. Reflection
    // errors are rethrown as AssertionError because the lambda cannot throw checked exceptions.
    assertTrue(TestSupport.await(() -> {
      try {
        return field(cameraUtil, "cameraDevice") != null;
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    }));
    assertEquals("0", ((CameraDevice) field(cameraUtil, "cameraDevice")).getId());
    activity.onPause();
    // Pausing the screen must clear the helper's device.
    assertEquals(null, field(cameraUtil, "cameraDevice"));
  }

  @Test
  public void heartTogglesTheFavourite() throws InterruptedException {
    TestSupport.tools();
    // before is the protractor row's stored favourite flag, read before any tap.
    boolean before = TestSupport.tool(R.string.str_ljq).isAdd();
    // A tap before the screen's row has loaded (its query not yet run) changes nothing.
    RxJavaPlugins.setIoSchedulerHandler(scheduler -> new TestScheduler());
    try {
      Robolectric.buildActivity(ProtractorActivity.class).setup().get().findViewById(R.id.like).performClick();
    } finally {
      RxJavaPlugins.setIoSchedulerHandler(null);
    }
    ProtractorActivity activity = Robolectric.buildActivity(ProtractorActivity.class).setup().get();
    ImageView like = activity.findViewById(R.id.like);
    int gray = ContextCompat.getColor(activity, R.color.gray);
    int red = ContextCompat.getColor(activity, R.color.like);
    // The second screen loads its row; the heart shows red for a favourite and gray otherwise.
    assertTrue(TestSupport.await(() -> tint(like) == (before ? red : gray)));
    like.performClick();
    // The wait ends only when both the stored flag and the heart's colour have flipped.
    assertTrue(TestSupport.await(() -> TestSupport.tool(R.string.str_ljq).isAdd() != before
        && tint(like) == (before ? gray : red)));
  }
}
