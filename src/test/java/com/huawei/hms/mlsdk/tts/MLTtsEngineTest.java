/*
 * Checks MLTtsEngine's online speech synthesis end to end. Each test points the engine at an
 * MlServer through the tools.ml.url property, and DecodingMediaExtractor turns the server's MP3
 * into PCM. TtsRecorder logs every callback, so the tests can check the order of events, the audio
 * ranges, queue flushing and error codes.
 */
package com.huawei.hms.mlsdk.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.huawei.hms.mlsdk.common.MLApplication;
import com.obtador.tools.TestSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import standin.MlServer;
import standin.Speech;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DecodingMediaExtractor.class)
public class MLTtsEngineTest {
  private static final int EXTERNAL = MLTtsEngine.EXTERNAL_PLAYBACK | MLTtsEngine.OPEN_STREAM;
  private MlServer server;
  private MLTtsEngine engine;
  private final TtsRecorder recorder = new TtsRecorder();

  @Before
  public void setUp() throws Exception {
    // The server is built to accept the key tts-key, the same key set on MLApplication below;
    // refusedKeyIsAnAuthorisationError changes only the app's side.
    server = new MlServer(0, Collections.emptyMap(), "tts-key");
    System.setProperty("tools.ml.url", server.url());
    MLApplication.getInstance().setApiKey("tts-key");
    // The speech service runs on Huawei phones: the test runs as one.
    ShadowBuild.setManufacturer("HUAWEI");
    // Runs before the engine is built, so the audio/raw decoder is registered from the start.
    DecodingMediaExtractor.install();
    engine = new MLTtsEngine(new MLTtsConfig().setLanguage("en-US").setPerson("Female-en").setSynthesizeMode("online"));
    engine.setTtsCallback(recorder);
  }

  @After
  public void tearDown() {
    engine.shutdown();
    server.stop();
  }

  @Test
  public void speaksQueuedTasksInOrderWithTheServersAudio() throws Exception {
    // Ranges are character offsets into the text: "Hello world." is 0-12, and the rest, with its
    // leading space, is 12-26.
    String first = engine.speak("Hello world. Good morning.", MLTtsEngine.QUEUE_APPEND | EXTERNAL);
    String second = engine.speak("How are you?", MLTtsEngine.QUEUE_APPEND | EXTERNAL);
    // Waiting for the second task's event 7 is enough, since the test then expects the first
    // task's event 7 to come earlier in the log.
    assertTrue(TestSupport.await(() -> recorder.of(second).contains("event 7")));

    List<String> firstCalls = recorder.of(first);
    assertEquals("event 5", firstCalls.get(0));
    assertEquals(new ArrayList<>(List.of("audio 0-12", "audio 12-26")),
        firstCalls.stream().filter(call -> call.startsWith("audio")).collect(Collectors.toList()));
    assertEquals("event 7", firstCalls.get(firstCalls.size() - 1));
    assertTrue(recorder.calls.indexOf(first + " event 7") < recorder.calls.indexOf(second + " event 7"));
    assertTrue(recorder.of(second).contains("audio 0-12"));

    // The PCM is the server's speech of the sentence, through its MP3 and the decoder.
    int spoken = Speech.pcm("Hello world.", "en-US").length;
    // Decoding may change the length, so the PCM may differ from Speech.pcm's by up to 3 * 1152 *
    // 2 = 6912 bytes.
    assertEquals(spoken, recorder.audio.get(0).length, 3 * 1152 * 2);
  }

  @Test
  public void flushDropsTheQueuedTask() throws Exception {
    String dropped = engine.speak("Hello world. Good morning.", MLTtsEngine.QUEUE_APPEND | EXTERNAL);
    // QUEUE_FLUSH drops the still-queued first task: it gets event 7 with the interrupted flag and
    // no audio.
    String spoken = engine.speak("How are you?", MLTtsEngine.QUEUE_FLUSH | EXTERNAL);
    assertTrue(TestSupport.await(() -> recorder.of(spoken).contains("event 7")));
    assertTrue(recorder.of(dropped).contains("event 7 interrupted"));
    assertFalse(recorder.of(dropped).stream().anyMatch(call -> call.startsWith("audio")));
    assertTrue(recorder.of(spoken).contains("audio 0-12"));
  }

  @Test
  public void emptyTextIsAnError() {
    // Empty text yields an empty task id, so the recorded line starts with a space.
    assertEquals("", engine.speak("", MLTtsEngine.QUEUE_APPEND));
    assertEquals(List.of(" error 11301"), recorder.calls);
  }

  @Test
  public void refusedKeyIsAnAuthorisationError() throws Exception {
    MLApplication.getInstance().setApiKey("wrong-key");
    String id = engine.speak("Hello world.", MLTtsEngine.QUEUE_APPEND | EXTERNAL);
    assertTrue(TestSupport.await(() -> recorder.of(id).contains("error " + MLTtsError.ERR_AUTHORIZE_TOKEN_INVALIDE)));
  }
}
