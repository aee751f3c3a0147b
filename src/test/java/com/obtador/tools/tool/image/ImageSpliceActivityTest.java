/*
 * Exercises the screen that stitches picked pictures together vertically. picture writes a blank
 * PNG of a given size to the cache. pick grants permissions, opens the picker from the toolbar and
 * returns both URIs as ClipData, the multi-select form of a picker result. The tests cover a
 * successful stitch, measured from the file announced to the media scanner, and the prompt shown
 * when nothing is picked. They also cover an unreadable picture, a result delivered to a recreated
 * screen, and the wait dialog's response to the back key.
 */
package com.obtador.tools.tool.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.obtador.tools.R;
import com.obtador.tools.TestSupport;
import com.obtador.tools.markdown.CustomWaitDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSpliceActivityTest {

  /**
   * The pixels stay transparent; only the dimensions matter to these tests.
   */
  private static Uri picture(Activity activity, String name, int width, int height) throws Exception {
    File file = new File(activity.getCacheDir(), name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return Uri.fromFile(file);
  }

  /**
   * Pictures picked through the menu; the picker's intent.
   */
  private static Intent pick(ImageSpliceActivity activity, Uri first, Uri second) {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolBar)).getMenu().findItem(R.id.getImage));
    ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
    // The first URI starts the clip and the second is added after it, so the result carries two
    // items in the order given.
    ClipData clip = ClipData.newRawUri("", first);
    clip.addItem(new ClipData.Item(second));
    Intent picked = new Intent();
    picked.setClipData(clip);
    shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, picked);
    // The picker intent is returned so a caller can check its extras, such as the
    // multiple-selection flag.
    return picker.intent;
  }

  @Test
  public void stitchesTwoPicturesTopToBottom() throws Exception {
    ImageSpliceActivity activity = Robolectric.buildActivity(ImageSpliceActivity.class).setup().get();
    Intent picker = pick(activity, picture(activity, "a.png", 100, 50), picture(activity, "b.png", 50, 40));
    // The picker must have been asked to allow more than one picture.
    assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

    // Clicking down starts the stitch. The only sign that it has finished is the finish toast, so
    // the test waits for that text.
    activity.findViewById(R.id.down).performClick();
    String finished = activity.getString(R.string.str_splicing_finish);
    assertTrue(TestSupport.await(() -> finished.equals(ShadowToast.getTextOfLatestToast())));
    // The application's last broadcast is taken as the scan request for the saved file; its data
    // URI gives the path to decode.
    List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    Intent scan = broadcasts.get(broadcasts.size() - 1);
    assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    // The wider width; the narrower picture is scaled by 2 to 100 x 80.
    Bitmap stitched = BitmapFactory.decodeFile(scan.getData().getPath());
    assertEquals(100, stitched.getWidth());
    // The heights add in pick order: 50 from the first picture plus 80 from the scaled second
    // picture gives 130.
    assertEquals(130, stitched.getHeight());
  }

  @Test
  public void needsTwoPictures() {
    ImageSpliceActivity activity = Robolectric.buildActivity(ImageSpliceActivity.class).setup().get();
    activity.findViewById(R.id.down).performClick();
    // With no pictures picked, the prompt is shown before the click returns, so no wait is needed
    // here.
    assertEquals(activity.getString(R.string.Please_select), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void pictureThatCannotBeReadStopsTheStitch() throws Exception {
    String error = RuntimeEnvironment.getApplication().getString(R.string.str_error_try_later);
    // A picture deleted after it was picked, second or first.
    for (boolean first : new boolean[]{false, true}) {
      ImageSpliceActivity activity = Robolectric.buildActivity(ImageSpliceActivity.class).setup().get();
      Uri picture = picture(activity, "a.png", 100, 50);
      // gone.png is never written to the cache, so opening its URI fails at stitch time.
      Uri gone = Uri.fromFile(new File(activity.getCacheDir(), "gone.png"));
      pick(activity, first ? gone : picture, first ? picture : gone);
      // Cleared so that the awaited error toast must come from this round and not from the
      // previous iteration.
      ShadowToast.reset();
      activity.findViewById(R.id.down).performClick();
      assertTrue(TestSupport.await(() -> error.equals(ShadowToast.getTextOfLatestToast())));
    }
  }

  @Test
  public void pictureReplacedAfterTheScreenIsMadeAgainIsIgnored() throws Exception {
    // The controller is kept so that the same screen can be recreated later, as on a configuration
    // change.
    ActivityController<ImageSpliceActivity> controller = Robolectric.buildActivity(ImageSpliceActivity.class).setup();
    ImageSpliceActivity activity = controller.get();
    pick(activity, picture(activity, "a.png", 100, 50), picture(activity, "b.png", 50, 40));
    RecyclerView list = activity.findViewById(R.id.list);
    // Each picked picture becomes one tile in the list.
    assertTrue(TestSupport.await(() -> list.getChildCount() == 2));
    // Tapping a tile opens the picker for one picture; the screen is made again meanwhile.
    list.getChildAt(0).performClick();
    ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
    // recreate builds a new activity instance. The picker's result is handed to that instance
    // directly, with the request code the old instance used.
    ImageSpliceActivity again = controller.recreate().get();
    again.onActivityResult(picker.requestCode, Activity.RESULT_OK, new Intent().setData(picture(again, "c.png", 60, 60)));
    // The new screen's tip still asks for two pictures: the late result must not count there as a
    // picked picture.
    assertEquals(again.getString(R.string.str_need_tow_pic), ((TextView) again.findViewById(R.id.tips)).getText().toString());
  }

  /**
   * The main looper is idled first so the dialog's show has run before the keys arrive. A full
   * down and up pair is sent because a dialog acts on the back key when it is released.
   */
  private static void back(CustomWaitDialog dialog) {
    shadowOf(Looper.getMainLooper()).idle();
    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
  }

  @Test
  public void waitDialogGoesOnBackOnlyWhenCancelable() {
    ImageSpliceActivity activity = Robolectric.buildActivity(ImageSpliceActivity.class).setup().get();
    // Built with default settings. The first assertion expects back to dismiss it, so the default
    // is cancelable.
    CustomWaitDialog cancelable = new CustomWaitDialog(activity);
    cancelable.appear();
    back(cancelable);
    assertFalse(cancelable.isShowing());
    // The stitching dialog's kind stays.
    CustomWaitDialog stitching = new CustomWaitDialog(activity);
    // Made not cancelable before it appears, so back must leave it showing.
    stitching.cancelable(false);
    stitching.appear();
    back(stitching);
    assertTrue(stitching.isShowing());
  }
}
