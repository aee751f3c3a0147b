/*
 * Logs each error, audio and event callback of an MLTtsEngine as a line "taskId what", and keeps
 * the audio data in a parallel list; warnings and range starts are not logged. The lists are
 * copy-on-write because callbacks may arrive on threads other than the test's.
 */
package com.huawei.hms.mlsdk.tts;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.util.Pair;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Records what a speech engine tells its callback, as "taskId what" lines, and the audio it gives.
 */
class TtsRecorder implements MLTtsCallback {
  final List<String> calls = new CopyOnWriteArrayList<>();
  final List<byte[]> audio = new CopyOnWriteArrayList<>();

  /**
   * Keeps one task's lines without the id prefix: "t1 audio 0-12" becomes "audio 0-12".
   */
  List<String> of(String taskId) {
    return calls.stream().filter(call -> call.startsWith(taskId + " ")).map(call -> call.substring(taskId.length() + 1))
        .collect(Collectors.toList());
  }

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
    // All PCM checked here must be 16 kHz, matching the format that DecodingMediaExtractor gives.
    assertEquals(16000, fragment.getSampleRateInHz());
    audio.add(fragment.getAudioData());
    calls.add(taskId + " audio " + range.first + "-" + range.second);
  }

  @Override
  public void onEvent(String taskId, int eventId, Bundle bundle) {
    calls.add(taskId + " event " + eventId + (bundle != null && bundle.getBoolean("interrupted") ? " interrupted" : ""));
  }
}
