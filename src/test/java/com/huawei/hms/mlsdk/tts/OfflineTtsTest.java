/*
 * Checks MLTtsEngine's speaker lists and offline voices against an MlServer reached through
 * tools.ml.url. A voice is downloaded through MLLocalModelManager before it is spoken on the
 * device, and online speakers and languages come from the server. Tasks whose voice cannot be
 * spoken must still end. The last test calls the SpeakerProvider parsers directly on hand-written
 * JSON.
 */
package com.huawei.hms.mlsdk.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.huawei.hms.mlsdk.common.MLApplication;
import com.huawei.hms.mlsdk.model.download.MLLocalModelManager;
import com.huawei.hms.mlsdk.model.download.MLModelDownloadStrategy;
import com.huawei.hms.mlsdk.speech.SpeakerProvider;
import com.huawei.hms.mlsdk.tts.engine.common.ModelUrl;
import com.obtador.tools.TestSupport;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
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
  private final TtsRecorder recorder = new TtsRecorder();

  @Before
  public void setUp() throws Exception {
    server = new MlServer(0, Collections.emptyMap(), "tts-key");
    System.setProperty("tools.ml.url", server.url());
    MLApplication.getInstance().setApiKey("tts-key");
    // Without this reset, the model manager singleton would keep the previous test's application.
    TestSupport.newModelManager();
    // The speech service runs on Huawei phones: the test runs as one.
    ShadowBuild.setManufacturer("HUAWEI");
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /**
   * Every engine reports to the same recorder, so calls from several engines in one test share one
   * log and are told apart by task id.
   */
  private MLTtsEngine engine(MLTtsConfig config) {
    MLTtsEngine engine = new MLTtsEngine(config);
    engine.setTtsCallback(recorder);
    return engine;
  }

  /**
   * Returns a set, so the checks ignore the order and any duplicates of the engine's speaker list.
   */
  private static Set<String> names(List<MLTtsSpeaker> speakers) {
    return speakers.stream().map(MLTtsSpeaker::getName).collect(Collectors.toSet());
  }

  @Test
  public void downloadedVoiceSpeaksOnTheDevice() throws Exception {
    // result waits until the download task succeeds, and fails the test if the task fails or takes
    // more than about five seconds.
    TestSupport.result(MLLocalModelManager.getInstance().downloadModel(
        new MLTtsLocalModel.Factory("en-US-st-espeak-1").create(), new MLModelDownloadStrategy.Factory().create(), null));

    MLTtsEngine engine = engine(new MLTtsConfig().setLanguage("en-US").setPerson("en-US-st-espeak-1").setSynthesizeMode("offline"));
    String id = engine.speak("Hello world. Good morning.", MLTtsEngine.QUEUE_APPEND | MLTtsEngine.EXTERNAL_PLAYBACK | MLTtsEngine.OPEN_STREAM);
    assertTrue(TestSupport.await(() -> recorder.calls.contains(id + " event 7")));
    assertTrue(recorder.calls.contains(id + " audio 0-12"));
    assertTrue(recorder.calls.contains(id + " audio 12-26"));
    // Offline, the PCM length must match Speech.pcm exactly, with no tolerance as in the online
    // test.
    assertEquals(Speech.pcm("Hello world.", "en").length, recorder.audio.get(0).length);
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
    // Online, languages are matched whatever their case.
    assertEquals(0, engine.isLanguageAvailable("EN-us"));
    assertEquals(1, engine.isLanguageAvailable("ja-JP"));
    engine.shutdown();

    // The person is an en-US voice while the language is zh-Hans; the task is expected to end in
    // error 11301.
    MLTtsEngine offline = engine(new MLTtsConfig().setLanguage("zh-Hans").setPerson("en-US-st-espeak-1").setSynthesizeMode("offline"));
    String id = offline.speak("你好", MLTtsEngine.QUEUE_APPEND);
    assertTrue(TestSupport.await(() -> recorder.calls.contains(id + " error 11301")));
    offline.shutdown();

    // A voice not downloaded, spoken a while after the engine's start.
    speaksLaterAndEnds(new MLTtsConfig().setLanguage("zh-Hans").setPerson("zh-Hans-st-espeak-1").setSynthesizeMode("offline"), "你好");
  }

  @Test
  public void downloadedVoiceOfNoFrameworkEndsItsTask() throws Exception {
    server.stop();
    // The server is rebuilt with one model entry, en-us-st-1 mapped to the two bytes of "en", and
    // tools.ml.url is pointed at it again before the download.
    server = new MlServer(0, Map.of("en-us-st-1", "en".getBytes(StandardCharsets.UTF_8)), "tts-key");
    System.setProperty("tools.ml.url", server.url());
    TestSupport.result(MLLocalModelManager.getInstance().downloadModel(
        new MLTtsLocalModel.Factory("en-US-st-1").create(), new MLModelDownloadStrategy.Factory().create(), null));

    // Spoken a while after the engine's start found no voice framework for it.
    speaksLaterAndEnds(new MLTtsConfig().setLanguage("en-US").setPerson("en-US-st-1").setSynthesizeMode("offline"), "Hello world.");
  }

  /**
   * Spoken a while after the engine's start, once its start has ended: the task ends, no freeze.
   */
  private void speaksLaterAndEnds(MLTtsConfig config, String text) throws Exception {
    MLTtsEngine engine = engine(config);
    // Two real seconds let the engine's start finish, and idling the main looper runs whatever it
    // posted back, before the task is queued.
    Thread.sleep(2000);
    shadowOf(Looper.getMainLooper()).idle();
    String id = engine.speak(text, MLTtsEngine.QUEUE_APPEND);
    // The test only needs the task to reach event 7, not to produce audio; an engine that hung
    // would fail the wait after about five seconds.
    assertTrue(TestSupport.await(() -> recorder.calls.contains(id + " event 7")));
    engine.shutdown();
  }

  @Test
  public void modelListsKeepTheNewestVersionAndOneSpeakerPerModel() throws Exception {
    // Per model, a newer version listed before an older one, or with more version segments.
    Set<ModelUrl> urls = SpeakerProvider.getInstance().parseModelUrls("{\"data\":["
        + "{\"modelName\":\"en-US-st-espeak-1\",\"modelVersion\":\"2.0\",\"downloadUrl\":\"new\"},"
        + "{\"modelName\":\"en-US-st-espeak-1\",\"modelVersion\":\"1.5\",\"downloadUrl\":\"old\"},"
        + "{\"modelName\":\"zh-Hans-st-espeak-1\",\"modelVersion\":\"1.0.1\",\"downloadUrl\":\"new\"},"
        + "{\"modelName\":\"zh-Hans-st-espeak-1\",\"modelVersion\":\"1.0\",\"downloadUrl\":\"old\"}]}");
    // Two urls, both "new": one per model, each for the newest version. The set's order does not
    // matter because both values are equal.
    assertEquals(List.of("new", "new"), urls.stream().map(ModelUrl::getDownloadUrl).collect(Collectors.toList()));

    // One model at two sizes, before and after an update, is one speaker.
    assertEquals(1, SpeakerProvider.getInstance().parseOnlineSpeakers(new JSONArray("["
        + "{\"language\":\"en-US\",\"modelName\":\"en-US-st-espeak-1\",\"modelSize\":\"10\"},"
        + "{\"language\":\"en-US\",\"modelName\":\"en-US-st-espeak-1\",\"modelSize\":\"12\"}]")).size());
  }
}
