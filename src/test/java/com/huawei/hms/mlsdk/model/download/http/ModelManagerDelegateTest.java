package com.huawei.hms.mlsdk.model.download.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.huawei.hms.mlsdk.common.MLException;
import com.huawei.hms.mlsdk.model.download.MLModelDownloadStrategy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.MlServer;

@RunWith(RobolectricTestRunner.class)
public class ModelManagerDelegateTest {
  private static final byte[] GLOSSARY = "你好\thello\n".getBytes(StandardCharsets.UTF_8);
  private MlServer server;
  private ModelManagerDelegate delegate;

  @Before
  public void setUp() throws Exception {
    ByteArrayOutputStream zip = new ByteArrayOutputStream();
    try (ZipOutputStream out = new ZipOutputStream(zip)) {
      out.putNextEntry(new ZipEntry("glossary.txt"));
      out.write(GLOSSARY);
    }
    byte[] plain = new byte[5000];
    for (int i = 0; i < plain.length; i++) {
      plain[i] = (byte) i;
    }
    Map<String, byte[]> models = new HashMap<>();
    models.put("words_zip", zip.toByteArray());
    models.put("weights_corrupt", plain);
    server = new MlServer(0, models, "test-key");
    System.setProperty("tools.ml.url", server.url());
    delegate = new ModelManagerDelegate(RuntimeEnvironment.getApplication());
  }

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void downloadsListsAndDeletesAModel() throws Exception {
    TestModel model = new TestModel("words_zip");
    assertFalse(delegate.isModelDownloaded(model));
    AtomicLong total = new AtomicLong();
    delegate.download(model, new MLModelDownloadStrategy.Factory().create(), (already, length) -> total.set(length));

    // Unpacked into the model's folder, as its file strategy says.
    File folder = delegate.getRecentModelFile(model);
    assertArrayEquals(GLOSSARY, Files.readAllBytes(new File(folder, "glossary.txt").toPath()));
    assertTrue(delegate.isModelDownloaded(model));
    assertEquals(1, delegate.getModels(TestModel.class).size());
    assertEquals("words_zip", ((TestModel) delegate.getModels(TestModel.class).iterator().next()).getModelName());

    delegate.deleteModel(model);
    assertFalse(folder.exists());
    assertFalse(delegate.isModelDownloaded(model));
    assertTrue(delegate.getModels(TestModel.class).isEmpty());
  }

  @Test
  public void checksumMismatchFailsTheDownload() throws Exception {
    TestModel model = new TestModel("weights_corrupt");
    try {
      delegate.download(model, new MLModelDownloadStrategy.Factory().create(), null);
      fail("downloaded a file that does not match its checksum");
    } catch (MLException e) {
      assertEquals(18, e.getErrCode());
    }
    assertFalse(delegate.isModelDownloaded(model));
  }

  @Test
  public void unknownModelFailsTheQuery() {
    try {
      delegate.download(new TestModel("nothing"), new MLModelDownloadStrategy.Factory().create(), null);
      fail("downloaded a model the service does not have");
    } catch (MLException e) {
      assertEquals(2, e.getErrCode());
    }
  }
}
