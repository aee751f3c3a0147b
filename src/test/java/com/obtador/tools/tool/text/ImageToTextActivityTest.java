/*
 * Tests the screen that recognises text in a picture. pickText renders black lines on a white
 * bitmap, saves it as a PNG and grants permissions. It then clicks the given view and answers the
 * started picker with the file; ReadPhotoActivityTest reuses it. The tests wait for the result
 * text and check its line format and that the wait dialog closes. They also check the message
 * shown when no picture was picked.
 */
package com.obtador.tools.tool.text;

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
import android.widget.TextView;

import com.obtador.tools.R;
import com.obtador.tools.TestSupport;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageToTextActivityTest {

  /**
   * A picture of printed lines of text, picked as the user would.
   */
  public static void pickText(Activity activity, int pickView, String... lines) throws Exception {
    // Each line gets 140 px of height, plus a 60 px margin, so two lines make 900 x 340.
    Bitmap picture = Bitmap.createBitmap(900, 140 * lines.length + 60, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(picture);
    canvas.drawColor(Color.WHITE);
    // Black 80 px anti-aliased text on the white background.
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(Color.BLACK);
    paint.setTextSize(80);
    for (int i = 0; i < lines.length; i++) {
      // Line i has its baseline at y = 120 + 140 i, so two lines sit at 120 and 260, 40 px in from
      // the left.
      canvas.drawText(lines[i], 40, 120 + 140 * i, paint);
    }
    // Every call uses the same name, so a later pick replaces the earlier file.
    File file = new File(activity.getCacheDir(), "text.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    // pickView is the view whose click opens the picker; it is R.id.image here and R.id.photo in
    // ReadPhotoActivityTest.
    activity.findViewById(pickView).performClick();
    ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
    shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
  }

  @Test
  public void readsTheLinesOfAPicture() throws Exception {
    ImageToTextActivity activity = Robolectric.buildActivity(ImageToTextActivity.class).setup().get();
    pickText(activity, R.id.image, "HELLO WORLD", "OPEN TOOLS");
    activity.findViewById(R.id.recognize).performClick();
    // The wait dialog must already be showing straight after the click, before any result arrives.
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    TextView result = activity.findViewById(R.id.ocr_result);
    assertTrue(TestSupport.await(() -> result.getText().length() > 0));
    // Every recognised line ends with a space and a newline, and the whole text ends with one more
    // newline.
    assertEquals("HELLO WORLD \nOPEN TOOLS \n\n", result.getText().toString());
    assertTrue(!ShadowDialog.getLatestDialog().isShowing());

    // Chinese, as the cloud service gives it, without spaces between characters; one line reads too.
    result.setText(null);
    pickText(activity, R.id.image, "今天天气很好");
    activity.findViewById(R.id.recognize).performClick();
    assertTrue(TestSupport.await(() -> result.getText().length() > 0));
    assertEquals("今天天气很好 \n\n", result.getText().toString());
  }

  @Test
  public void recognisingWithoutAPictureSaysSo() {
    ImageToTextActivity activity = Robolectric.buildActivity(ImageToTextActivity.class).setup().get();
    activity.findViewById(R.id.recognize).performClick();
    assertEquals(activity.getString(R.string.str_select_picture_first), ShadowToast.getTextOfLatestToast());
  }
}
