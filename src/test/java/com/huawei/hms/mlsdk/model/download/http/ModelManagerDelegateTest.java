/*
 * Tests ModelManagerDelegate's download, listing and deletion of models against a local MlServer.
 * setUp serves a plain 5000-byte block as weights_corrupt and a zip archive cut to half its length
 * as translate-en_fr. The tests check a translation download and a voice download, then three
 * failures: a checksum that does not match, a truncated archive, and a model the server has no
 * file for. After each failed download the model must not count as downloaded.
 */
package com.huawei.hms.mlsdk.model.download.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.huawei.hms.mlsdk.common.MLException;
import com.huawei.hms.mlsdk.model.download.MLModelDownloadStrategy;
import com.huawei.hms.mlsdk.model.download.MLRemoteModel;
import com.huawei.hms.mlsdk.translate.local.MLLocalTranslatorModel;
import com.huawei.hms.mlsdk.tts.MLTtsLocalModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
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
  private MlServer server;
  private ModelManagerDelegate delegate;

  @Before
  public void setUp() throws Exception {
    byte[] plain = new byte[5000];
    for (int i = 0; i < plain.length; i++) {
      // The cast keeps the low 8 bits, so the block cycles through all 256 byte values.
      plain[i] = (byte) i;
    }
    // A translation model whose download ends halfway through its archive.
    ByteArrayOutputStream zip = new ByteArrayOutputStream();
    // Closing the stream finishes the archive with its central directory before it is cut.
    try (ZipOutputStream out = new ZipOutputStream(zip)) {
      out.putNextEntry(new ZipEntry("glossary.tsv"));
      out.write(plain);
    }
    // The first half of the archive lacks the central directory at its end, so it cannot be
    // unpacked whole.
    server = new MlServer(0, Map.of("weights_corrupt", plain, "translate-en_fr", Arrays.copyOf(zip.toByteArray(), zip.size() / 2)), "test-key");
    System.setProperty("tools.ml.url", server.url());
    delegate = new ModelManagerDelegate(RuntimeEnvironment.getApplication());
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private static Set<String> names(Set<? extends MLRemoteModel> models) {
    // Compared as a set of names, so the order getModels returns does not matter.
    return models.stream().map(MLRemoteModel::getModelName).collect(Collectors.toSet());
  }

  @Test
  public void downloadsListsAndDeletesModels() throws Exception {
    // Factory zh yields translate-en_zh, as the listing below shows.
    MLLocalTranslatorModel model = new MLLocalTranslatorModel.Factory("zh").create();
    assertFalse(delegate.isModelDownloaded(model));
    delegate.download(model, new MLModelDownloadStrategy.Factory().create(), null);
    delegate.download(new MLTtsLocalModel.Factory("en-US-st-espeak-1").create(), new MLModelDownloadStrategy.Factory().create(), null);

    // Unpacked into the model's folder, as its file strategy says.
    File folder = delegate.getRecentModelFile(model);
    assertTrue(new File(folder, "glossary.tsv").length() > 0);
    assertTrue(delegate.isModelDownloaded(model));
    assertEquals(Set.of("translate-en_zh"), names(delegate.getModels(MLLocalTranslatorModel.class)));
    // The voice name comes back lower-cased.
    assertEquals(Set.of("en-us-st-espeak-1"), names(delegate.getModels(MLTtsLocalModel.class)));

    delegate.deleteModel(model);
    // Deletion removes the folder as well as the record.
    assertFalse(folder.exists());
    assertFalse(delegate.isModelDownloaded(model));
    assertTrue(delegate.getModels(MLLocalTranslatorModel.class).isEmpty());
  }

  @Test
  public void checksumMismatchFailsTheDownload() throws Exception {
    // TestModel expects a hash the served file does not have.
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
  public void truncatedArchiveFailsTheDownload() throws Exception {
    // fr resolves to the truncated translate-en_fr archive from setUp.
    MLLocalTranslatorModel model = new MLLocalTranslatorModel.Factory("fr").create();
    try {
      delegate.download(model, new MLModelDownloadStrategy.Factory().create(), null);
      fail("saved a model whose archive could not be unpacked");
    } catch (MLException e) {
      assertEquals(2, e.getErrCode());
    }
    assertFalse(delegate.isModelDownloaded(model));
  }

  @Test
  public void unknownModelFailsTheQuery() {
    try {
      // No file is served for ja; it fails with the same code as the broken archive.
      delegate.download(new MLLocalTranslatorModel.Factory("ja").create(), new MLModelDownloadStrategy.Factory().create(), null);
      fail("downloaded a model the service does not have");
    } catch (MLException e) {
      assertEquals(2, e.getErrCode());
    }
  }
}
