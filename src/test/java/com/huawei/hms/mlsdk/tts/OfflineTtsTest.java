package com.huawei.hms.mlsdk.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Pair;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.common.MLApplication;
import com.huawei.hms.mlsdk.model.download.MLLocalModelManager;
import com.huawei.hms.mlsdk.model.download.MLModelDownloadStrategy;
import com.obtador.tools.TestSupport;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import standin.MlServer;
import standin.Speech;

@RunWith(RobolectricTestRunner.class)
public class OfflineTtsTest {
  private MlServer server;
  private final List<String> calls = new CopyOnWriteArrayList<>();
  private final List<byte[]> audio = new CopyOnWriteArrayList<>();

  @Before
  public void setUp() throws Exception {
    server = new MlServer(0, Collections.emptyMap(), "tts-key");
    System.setProperty("tools.ml.url", server.url());
    MLApplication.getInstance().setApiKey("tts-key");
    // The speech service runs on Huawei phones: the test runs as one.
    ShadowBuild.setManufacturer("HUAWEI");
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private MLTtsEngine engine(MLTtsConfig config) {
    MLTtsEngine engine = new MLTtsEngine(config);
    engine.setTtsCallback(new MLTtsCallback() {
      @Override
      public void onError(String taskId, MLTtsError err) {
        calls.add(taskId + " error " + err.getErrorId());
      }

      @Override
      public void onWarn(String taskId, MLTtsWarn warn) {
      }

      @Override
      public void onRangeStart(String taskId, int start, int end) {
      }

      @Override
      public void onAudioAvailable(String taskId, MLTtsAudioFragment fragment, int offset, Pair<Integer, Integer> range, Bundle bundle) {
        audio.add(fragment.getAudioData());
        calls.add(taskId + " audio " + range.first + "-" + range.second);
      }

      @Override
      public void onEvent(String taskId, int eventId, Bundle bundle) {
        calls.add(taskId + " event " + eventId);
      }
    });
    return engine;
  }

  private static Set<String> names(List<MLTtsSpeaker> speakers) {
    return speakers.stream().map(MLTtsSpeaker::getName).collect(Collectors.toSet());
  }

  @Test
  public void downloadedVoiceSpeaksOnTheDevice() throws Exception {
    Task<Void> download = MLLocalModelManager.getInstance().downloadModel(
        new MLTtsLocalModel.Factory("en-US-st-espeak-1").create(), new MLModelDownloadStrategy.Factory().create(), null);
    List<Boolean> downloaded = new CopyOnWriteArrayList<>();
    download.addOnSuccessListener(v -> downloaded.add(true)).addOnFailureListener(e -> downloaded.add(false));
    assertTrue(TestSupport.await(() -> !downloaded.isEmpty()));
    assertEquals(List.of(true), downloaded);

    MLTtsEngine engine = engine(new MLTtsConfig().setLanguage("en-US").setPerson("en-US-st-espeak-1").setSynthesizeMode("offline"));
    String id = engine.speak("Hello world. Good morning.", MLTtsEngine.QUEUE_APPEND | MLTtsEngine.EXTERNAL_PLAYBACK | MLTtsEngine.OPEN_STREAM);
    assertTrue(TestSupport.await(() -> calls.contains(id + " event 7")));
    assertTrue(calls.contains(id + " audio 0-12"));
    assertTrue(calls.contains(id + " audio 12-26"));
    assertEquals(Speech.pcm("Hello world.", "en").length, audio.get(0).length);
    // The device's voices are those that the service offers for its voice framework.
    assertTrue(TestSupport.await(() -> names(engine.getSpeakers()).contains("zh-Hans-st-espeak-1")));
    assertTrue(names(engine.getSpeakers()).contains("en-US-st-espeak-1"));
    engine.shutdown();
  }

  @Test
  public void cloudSpeakersAndLanguages() throws Exception {
    MLTtsEngine engine = engine(new MLTtsConfig().setLanguage("en-US").setPerson("en-US-st-1").setSynthesizeMode("online"));
    assertTrue(TestSupport.await(() -> names(engine.getSpeakers()).equals(Set.of("zh-Hans-st-1", "en-US-st-1"))));
    assertEquals(List.of("en-US-st-1"), engine.getSpeaker("en-US").stream().map(MLTtsSpeaker::getName).collect(Collectors.toList()));
    assertEquals(0, engine.isLanguageAvailable("en-US"));
    assertEquals(1, engine.isLanguageAvailable("ja-JP"));
    engine.shutdown();

    MLTtsEngine offline = engine(new MLTtsConfig().setLanguage("zh-Hans").setPerson("en-US-st-espeak-1").setSynthesizeMode("offline"));
    String id = offline.speak("你好", MLTtsEngine.QUEUE_APPEND);
    assertTrue(TestSupport.await(() -> calls.contains(id + " error 11301")));
    offline.shutdown();
  }
}
