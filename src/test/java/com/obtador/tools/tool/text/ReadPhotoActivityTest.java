package com.obtador.tools.tool.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.huawei.hms.mlsdk.tts.DecodingMediaExtractor;
import com.obtador.tools.R;
import com.obtador.tools.TestSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import standin.MlServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DecodingMediaExtractor.class)
public class ReadPhotoActivityTest {
  private MlServer server;

  @Before
  public void setUp() throws Exception {
    // The app's key, which the text recognition sets for the ML services.
    server = new MlServer(0, Collections.emptyMap(), "YOUR_API_KEY");
    System.setProperty("tools.ml.url", server.url());
    // The speech service runs on Huawei phones: the test runs as one.
    ShadowBuild.setManufacturer("HUAWEI");
    // The read-aloud MP3 is decoded as a phone does.
    DecodingMediaExtractor.install();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void translatesThePhotosTextAndReadsItAloud() throws Exception {
    ReadPhotoActivity activity = Robolectric.buildActivity(ReadPhotoActivity.class).setup().get();
    ImageToTextActivityTest.pickText(activity, R.id.photo, "HELLO WORLD");
    activity.findViewById(R.id.btn_translate).performClick();
    TextView translation = activity.findViewById(R.id.tv_dest);
    assertTrue(TestSupport.await(() -> translation.getText().length() > 0));
    assertEquals("HELLO WORLD", ((TextView) activity.findViewById(R.id.tv_source)).getText().toString());
    assertEquals("你好世界", translation.getText().toString());

    // Reading shows from the synthesis' start to its end, which can both come in one wait: each
    // status shown is kept, and a read that fails shows so.
    List<String> shown = new ArrayList<>();
    ((TextView) activity.findViewById(R.id.tv_status)).addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        shown.add(s.toString());
      }
    });
    activity.findViewById(R.id.btn_read).performClick();
    String reading = activity.getString(R.string.str_reading);
    assertTrue(TestSupport.await(() -> shown.size() == 2));
    assertEquals(List.of(reading, ""), shown);
  }

  @Test
  public void translatingWithoutAPhotoSaysSo() {
    ReadPhotoActivity activity = Robolectric.buildActivity(ReadPhotoActivity.class).setup().get();
    activity.findViewById(R.id.btn_translate).performClick();
    assertEquals(activity.getString(R.string.str_select_picture_first), ShadowToast.getTextOfLatestToast());
  }
}
