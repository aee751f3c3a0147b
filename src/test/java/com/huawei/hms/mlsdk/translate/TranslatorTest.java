/*
 * Tests cloud and on-device translation between Chinese and English against a local MlServer.
 * setUp points tools.ml.url at the server, sets the key it accepts and calls
 * TestSupport.newModelManager before each test. The device test expects a failure until
 * preparedModel has downloaded the model. It then translates directly and from a Chinese variant,
 * and reads the private pendingCount counter by reflection.
 */
package com.huawei.hms.mlsdk.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.huawei.hms.mlsdk.common.MLApplication;
import com.huawei.hms.mlsdk.common.MLException;
import com.huawei.hms.mlsdk.model.download.MLModelDownloadStrategy;
import com.huawei.hms.mlsdk.translate.cloud.MLRemoteTranslateSetting;
import com.huawei.hms.mlsdk.translate.cloud.MLRemoteTranslator;
import com.huawei.hms.mlsdk.translate.local.MLLocalTranslateSetting;
import com.huawei.hms.mlsdk.translate.local.MLLocalTranslator;
import com.obtador.tools.TestSupport;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.MlServer;

@RunWith(RobolectricTestRunner.class)
public class TranslatorTest {
  private MlServer server;

  @Before
  public void setUp() throws Exception {
    server = new MlServer(0, Collections.emptyMap(), "translate-key");
    System.setProperty("tools.ml.url", server.url());
    MLApplication.getInstance().setApiKey("translate-key");
    TestSupport.newModelManager();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private static MLRemoteTranslator remote(String source, String target) {
    // Builds a cloud translator for one source and one target language code.
    return MLRemoteTranslator.getInstance(MLApplication.getInstance(),
        new MLRemoteTranslateSetting.Factory().setSourceLangCode(source).setTargetLangCode(target).create());
  }

  @Test
  public void cloudTranslatesBetweenChineseAndEnglish() throws Exception {
    // Both directions go through the same server with the accepted key.
    assertEquals("hello world", remote("zh", "en").syncTranslate("你好世界"));
    assertEquals("我喜欢这工具箱!", TestSupport.result(remote("en", "zh").asyncTranslate("I like this toolbox!")));
    // A key the server was not created with; the next call must fail.
    MLApplication.getInstance().setApiKey("expired-key");
    try {
      remote("zh", "en").syncTranslate("你好");
      fail("translated with a refused token");
    } catch (MLException e) {
      assertEquals(19, e.getErrCode());
    }
  }

  @Test
  public void deviceTranslatesWithTheDownloadedModel() throws Exception {
    MLLocalTranslator translator = MLLocalTranslator.getInstance(MLApplication.getInstance(),
        new MLLocalTranslateSetting.Factory().setSourceLangCode("zh").setTargetLangCode("en").create());
    try {
      // Before preparedModel runs there is no model, so the call fails.
      translator.syncTranslate("今天天气很好");
      fail("translated before the model was there");
    } catch (MLException e) {
      assertEquals(2, e.getErrCode());
    }
    // Waits on preparedModel's task so the model is in place before translating.
    TestSupport.result(translator.preparedModel(new MLModelDownloadStrategy.Factory().create(), null));
    assertEquals("today weather very good", translator.syncTranslate("今天天气很好"));
    // The async path must give the same text as the sync one.
    assertEquals("today weather very good", TestSupport.result(translator.asyncTranslate("今天天气很好")));
    assertEquals(1, translator.getModelLevel("zh"));

    // A Chinese variant reaches English in two legs, and no translation stays counted as pending.
    MLLocalTranslator variant = MLLocalTranslator.getInstance(MLApplication.getInstance(),
        new MLLocalTranslateSetting.Factory().setSourceLangCode("zh-CN").setTargetLangCode("en").create());
    assertEquals("today weather very good", variant.syncTranslate("今天天气很好"));
    assertEquals("today weather very good", TestSupport.result(variant.asyncTranslate("今天天气很好")));
    // A private field, read by reflection; after the sync and async calls on variant it must be
    // back at 0.
    Field pending = MLLocalTranslator.class.getDeclaredField("pendingCount");
    pending.setAccessible(true);
    assertEquals(0, ((AtomicInteger) pending.get(variant)).get());
  }
}
