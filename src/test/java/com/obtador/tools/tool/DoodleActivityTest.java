/*
 * Checks the doodle tool end to end: the main screen's tile opens a picture picker, the picked Uri
 * is answered, and the doodle screen started by the host is drawn on with touch events, undone and
 * saved. A small content provider serves a white PNG for a document Uri; the first test then looks
 * for the saved JPEG beside the host's cached copy and samples its pixels, while the second picks
 * a plain file whose name has no extension and expects the doodle saved next to it.
 */
package com.obtador.tools.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.obtador.tools.R;
import com.obtador.tools.TestSupport;
import com.obtador.tools.tool.Torch.DoodleActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoodleActivityTest {

  /**
   * Allows a little drift below pure white, as the saved file is a JPEG and its compression can
   * move pixels slightly off 255.
   */
  private static boolean white(int pixel) {
    return Color.red(pixel) > 240 && Color.green(pixel) > 240 && Color.blue(pixel) > 240;
  }

  /**
   * The picture behind a document provider's Uri, as the system picker answers with it.
   */
  public static class Documents extends ContentProvider {
    /**
     * Set by the test before the Uri is opened; each openFile call reads this one file, whatever
     * Uri is asked for.
     */
    static File picture;

    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public String getType(Uri uri) {
      return "image/png";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
      return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  @Test
  public void strokeDrawnOnAPickedPictureIsSavedBesideIt() throws Exception {
    TestSupport.tools();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    ToolsBoxActivity host = Robolectric.buildActivity(ToolsBoxActivity.class).setup().get();
    Documents.picture = new File(host.getFilesDir(), "white.png");
    Bitmap white = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
    white.eraseColor(Color.WHITE);
    try (FileOutputStream out = new FileOutputStream(Documents.picture)) {
      white.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // Registers the provider under the authority of the document Uri answered below, so opening
    // that Uri reaches Documents.
    Robolectric.buildContentProvider(Documents.class).create("com.android.providers.media.documents");
    // The main screen's 涂鸦 tile, answered by the picker with a document Uri.
    ToolsBoxActivityTest.tiles(host, 2).getChildAt(1).performClick();
    // The tile starts the picker for a result; answering it with RESULT_OK and the Uri makes the
    // host start the doodle screen, whose intent is taken next and used to build it.
    Intent picker = shadowOf(host).getNextStartedActivityForResult().intent;
    shadowOf(host).receiveResult(picker, Activity.RESULT_OK,
        new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A42")));
    Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
    DoodleActivity activity = Robolectric.buildActivity(DoodleActivity.class, intent).setup().get();

    View doodle = ((FrameLayout) activity.findViewById(R.id.doodle_container)).getChildAt(0);
    // Half the view's height, so the first stroke crosses the picture's middle row and the sampled
    // pixel (50, 50).
    float y = doodle.getHeight() / 2f;
    long now = SystemClock.uptimeMillis();
    // A line across the middle, and a second one that is taken back.
    doodle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, doodle.getWidth() * 0.2f, y, 0));
    doodle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, doodle.getWidth() * 0.8f, y, 0));
    doodle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, doodle.getWidth() * 0.8f, y, 0));
    // The second stroke gets no ACTION_UP before undo, and (50, 30), above the middle where it
    // ran, must still be white afterwards.
    doodle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, doodle.getWidth() / 2f, y - 200, 0));
    doodle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, doodle.getWidth() / 2f, y - 20, 0));
    activity.findViewById(R.id.btn_undo).performClick();
    activity.findViewById(R.id.btn_save).performClick();

    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertTrue(activity.isFinishing());
    // Saved beside the picture's copy, which kept its extension.
    File[] copies = host.getCacheDir().listFiles((dir, name) -> name.matches("picked_\\d+\\.png"));
    assertEquals(1, copies.length);
    Bitmap saved = BitmapFactory.decodeFile(copies[0].getPath().replace(".png", "_doodle.jpg"));
    // A width of 100 shows the doodle is saved at the picture's own size, not the screen's.
    assertEquals(100, saved.getWidth());
    // The screen's thin red stroke, on the small picture.
    int stroke = saved.getPixel(50, 50);
    // Red must exceed both green and blue by more than 100, which a red stroke over white JPEG
    // pixels meets.
    assertTrue(Color.red(stroke) - Color.green(stroke) > 100 && Color.red(stroke) - Color.blue(stroke) > 100);
    assertTrue(white(saved.getPixel(50, 30)));
    // The stroke runs from 20% to 80% of the width, so a corner pixel stays white.
    assertTrue(white(saved.getPixel(5, 5)));
  }

  @Test
  public void pictureWithoutAnExtensionIsDoodledBesideIt() throws Exception {
    TestSupport.tools();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    ToolsBoxActivity host = Robolectric.buildActivity(ToolsBoxActivity.class).setup().get();
    // The file has no extension; only its folder's name has a dot.
    File picture = new File(host.getFilesDir(), "my.pictures/white");
    picture.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(picture)) {
      Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    ToolsBoxActivityTest.tiles(host, 2).getChildAt(1).performClick();
    Intent picker = shadowOf(host).getNextStartedActivityForResult().intent;
    // Uri.fromFile gives a file Uri here, not a provider's document Uri.
    shadowOf(host).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
    DoodleActivity activity = Robolectric.buildActivity(DoodleActivity.class, intent).setup().get();
    activity.findViewById(R.id.btn_save).performClick();
    // The suffix is appended to the whole path, my.pictures/white becoming
    // my.pictures/white_doodle.jpg, so the dot in the folder name is not taken as an extension.
    assertTrue(new File(picture.getPath() + "_doodle.jpg").exists());
  }
}
