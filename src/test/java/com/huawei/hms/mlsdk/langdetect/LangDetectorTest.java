/*
 * Tests cloud and on-device language detection against a local MlServer created for each test.
 * setUp points the tools.ml.url system property at the server and sets the API key that matches
 * the server's last argument. One test swaps in another key to see the refusal, and tearDown stops
 * the server after each test.
 */
package com.huawei.hms.mlsdk.langdetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.huawei.hms.mlsdk.common.MLApplication;
import com.huawei.hms.mlsdk.common.MLException;
import com.huawei.hms.mlsdk.langdetect.cloud.MLRemoteLangDetector;
import com.huawei.hms.mlsdk.langdetect.cloud.MLRemoteLangDetectorSetting;
import com.huawei.hms.mlsdk.langdetect.local.MLLocalLangDetector;
import com.huawei.hms.mlsdk.langdetect.local.MLLocalLangDetectorSetting;
import com.obtador.tools.TestSupport;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.MlServer;

@RunWith(RobolectricTestRunner.class)
public class LangDetectorTest {
  private MlServer server;

  @Before
  public void setUp() throws Exception {
    server = new MlServer(0, Collections.emptyMap(), "detect-key");
    System.setProperty("tools.ml.url", server.url());
    MLApplication.getInstance().setApiKey("detect-key");
  }

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void cloudDetectsChineseAndEnglish() throws Exception {
    MLRemoteLangDetector detector = MLRemoteLangDetector.getInstance(MLApplication.getInstance(),
        new MLRemoteLangDetectorSetting.Factory().setTrustedThreshold(0.01f).create());
    assertEquals("zh", detector.syncFirstBestDetect("今天天气很好"));
    assertEquals("en", TestSupport.result(detector.firstBestDetect("How are you today")));

    // Five Latin letters and two Han characters: both candidates are above the threshold.
    List<MLDetectedLang> candidates = detector.syncProbabilityDetect("hello 你好");
    assertEquals("en", candidates.get(0).getLangCode());
    // The probability is English's share of the letters: 5 of 7, about 0.714.
    assertEquals(5 / 7f, candidates.get(0).getProbability(), 0.001f);
    assertEquals("zh", candidates.get(1).getLangCode());
    List<MLDetectedLang> trusted = MLRemoteLangDetector.getInstance(MLApplication.getInstance(),
        new MLRemoteLangDetectorSetting.Factory().setTrustedThreshold(0.5f).create()).syncProbabilityDetect("hello 你好");
    // At 0.5 only English at 5/7 passes; Chinese at 2/7 is dropped.
    assertEquals(1, trusted.size());
    // Each piece between slashes is detected on its own, and every piece's languages count.
    List<String> pieces = detector.syncProbabilityDetect("hello/你好").stream().map(MLDetectedLang::getLangCode).collect(Collectors.toList());
    // English comes from the first piece, then Chinese from the second.
    assertEquals(List.of("en", "zh"), pieces);
  }

  @Test
  public void cloudRefusesAWrongToken() {
    // A key other than the one the server was created with.
    MLApplication.getInstance().setApiKey("expired-key");
    try {
      MLRemoteLangDetector.getInstance(MLApplication.getInstance(), new MLRemoteLangDetectorSetting.Factory().create())
          .syncFirstBestDetect("hello");
      fail("detected with a refused token");
    } catch (MLException e) {
      assertEquals(19, e.getErrCode());
    }
  }

  @Test
  public void deviceDetectsChineseAndEnglish() throws Exception {
    MLLocalLangDetector detector = MLLocalLangDetector.getInstance(MLApplication.getInstance(),
        new MLLocalLangDetectorSetting.Factory().setTrustedThreshold(0.3f).create());
    // Full-width punctuation after Chinese and digits after English still give one language.
    assertEquals("zh", detector.syncFirstBestDetect("今天天气很好！"));
    assertEquals("en", detector.syncFirstBestDetect("Good morning, 123"));
    List<MLDetectedLang> candidates = detector.syncProbabilityDetect("hello 你好");
    // On the device the mixed text keeps only English, where the cloud at 0.01 gave two
    // candidates.
    assertEquals(1, candidates.size());
    assertEquals("en", candidates.get(0).getLangCode());
    try {
      // Empty text is refused with an error rather than a language.
      detector.syncFirstBestDetect("");
      fail("detected an empty text");
    } catch (MLException e) {
      assertEquals(5, e.getErrCode());
    }
  }
}
