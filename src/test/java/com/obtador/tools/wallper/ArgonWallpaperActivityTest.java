/*
 * Covers the wallpaper composer: picking and cropping a header picture, setting the background's
 * transparency with a slider, setting the wallpaper, and the limits of the header size sliders. A
 * WallpaperManager shadow keeps the last bitmap passed to setBitmap in a static field, which the
 * test reads to check the wallpaper's size. The crop runs in a real CropImageActivity built from
 * the intent the screen started. Its result is fed back through the shadow as the answer to the
 * crop request.
 */
package com.obtador.tools.wallper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.rennolor.scyh_account.cropper.CropImage;
import cn.rennolor.scyh_account.cropper.CropImageActivity;

import com.bumptech.glide.Glide;
import com.obtador.tools.R;
import com.obtador.tools.TestSupport;

import java.io.File;
import java.io.FileOutputStream;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ArgonWallpaperActivityTest.ShadowWallpaper.class)
public class ArgonWallpaperActivityTest {

  /**
   * Robolectric's own wallpaper shadow needs a class of a later SDK; this one keeps the bitmap set.
   */
  @Implements(WallpaperManager.class)
  public static class ShadowWallpaper {
    /**
     * Static and shared, it holds whatever bitmap was set last.
     */
    static Bitmap bitmap;

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
      ShadowWallpaper.bitmap = bitmap;
    }
  }

  /**
   * Robolectric gives each test a new application, which the app has once: Glide, a singleton
   * holding its first application, is made again on this test's application.
   */
  @Before
  public void setUp() {
    Glide.tearDown();
  }

  @Test
  public void composesAndSetsTheWallpaper() throws Exception {
    ArgonWallpaperActivity activity = Robolectric.buildActivity(ArgonWallpaperActivity.class).setup().get();
    ImageView header = activity.findViewById(R.id.header_ivw);

    // Pick a square picture for the header: it is cropped to the header's proportions.
    File file = new File(activity.getCacheDir(), "square.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      // A square 300 x 300 picture, so the crop has to change only its height.
      Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    header.performClick();
    ShadowActivity shadow = shadowOf(activity);
    ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
    // Answers the picker; the screen then starts the crop, which becomes the next started
    // activity.
    shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
    assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
    CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
    // The crop screen's root layout is the content frame's first child; its second child is
    // clicked to finish the crop.
    ViewGroup cropScreen = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
    cropScreen.getChildAt(1).performClick();
    Intent cropped = shadowOf(cropper).getResultIntent();
    Bitmap result = BitmapFactory.decodeFile(CropImage.getActivityResult(cropped).getUri().getPath());
    assertEquals(300, result.getWidth());
    // The height follows the header's proportions: for a 1080 x 540 header, 300 * 540 / 1080 =
    // 150.
    assertEquals(Math.round(300f * header.getHeight() / header.getWidth()), result.getHeight());
    // Returned with the crop screen's own result code and intent, as if the system had routed
    // them.
    shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), cropped);
    assertTrue(TestSupport.await(() -> header.getDrawable() != null));

    // The transparency slider half way: the background is half transparent.
    activity.findViewById(R.id.argon_blur_item_lly).performClick();
    // The slider has a width only after the dialog is laid out; this wait's result is not
    // asserted.
    TestSupport.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.sb_main_blur).getWidth() > 0);
    View slider = ShadowDialog.getLatestDialog().findViewById(R.id.sb_main_blur);
    long now = SystemClock.uptimeMillis();
    // Touches the middle of the track between the paddings: for a width of 600 and 30 px of
    // padding on each side, x = 30 + 540 / 2 = 300.
    float x = slider.getPaddingLeft() + (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight()) / 2f;
    slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, slider.getHeight() / 2f, 0));
    slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, slider.getHeight() / 2f, 0));
    // The half-way point is expected to give alpha 0.5, within 0.02 to allow for the slider's
    // steps.
    assertEquals(0.5f, activity.findViewById(R.id.bg_ivw).getAlpha(), 0.02f);

    activity.findViewById(R.id.set_wallpaper).performClick();
    String ok = activity.getString(R.string.str_set_ok);
    assertTrue(TestSupport.await(() -> ok.equals(ShadowToast.getTextOfLatestToast())));
    View wallpaper = activity.findViewById(R.id.wallpaper);
    Bitmap set = ShadowWallpaper.bitmap;
    // The set bitmap must match the wallpaper view's size exactly.
    assertEquals(wallpaper.getWidth(), set.getWidth());
    assertEquals(wallpaper.getHeight(), set.getHeight());
  }

  @Test
  @Config(qualifiers = "w360dp-h640dp-xxhdpi")
  public void headerSlidersKeepTheirMinimums() {
    ArgonWallpaperActivity activity = Robolectric.buildActivity(ArgonWallpaperActivity.class).setup().get();
    activity.findViewById(R.id.argon_main_img_item_lly).performClick();
    DiscreteSeekBar height = ShadowDialog.getLatestDialog().findViewById(R.id.sb_main_height);
    assertEquals(450, height.getMin());
    assertEquals(1130, height.getMax());
    DiscreteSeekBar width = ShadowDialog.getLatestDialog().findViewById(R.id.sb_main_width);
    assertEquals(540, width.getMin());
    assertEquals(1080, width.getMax());
  }
}
