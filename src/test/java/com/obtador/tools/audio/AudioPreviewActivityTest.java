package com.obtador.tools.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import com.obtador.tools.R;
import com.obtador.tools.TestSupport;
import com.obtador.tools.audio.audio.AudioPreviewActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioPreviewActivityTest {
  /**
   * Any bytes will do: they are the audio track's samples and must reappear unchanged in the
   * written file.
   */
  private static final byte[] AUDIO = "the audio samples of the clip".getBytes(StandardCharsets.UTF_8);

  /**
   * A video as the device's media framework sees it: a video track and, if asked, an audio track.
   */
  private static AudioPreviewActivity pickVideo(Uri video, boolean withAudio) {
    AudioPreviewActivity activity = Robolectric.buildActivity(AudioPreviewActivity.class).setup().get();
    // Keyed by the activity and the uri, so the tracks are found when the activity opens the same
    // uri.
    DataSource source = DataSource.toDataSource(activity, video, null);
    // The video track comes first, so the activity has to look past track 0 to find the audio.
    ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240), new byte[16]);
    if (withAudio) {
      MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
      // 65,000,000 microseconds is 65 seconds, which extracted expects to see shown as 01:05.
      audio.setLong(MediaFormat.KEY_DURATION, 65_000_000L);
      ShadowMediaExtractor.addTrack(source, audio, AUDIO);
    }
    activity.findViewById(R.id.btn_pick).performClick();
    ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals("video/*", picker.intent.getType());
    shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(video));
    return activity;
  }

  private static TextView extracted(AudioPreviewActivity activity) throws InterruptedException {
    TextView name = activity.findViewById(R.id.tv_name);
    assertTrue(TestSupport.await(() -> name.getText().length() > 0));
    assertEquals("01:05", ((TextView) activity.findViewById(R.id.tv_length)).getText().toString());
    return name;
  }

  @Test
  public void audioTrackIsWrittenToAFile() throws Exception {
    AudioPreviewActivity activity = pickVideo(Uri.parse(
        "content://com.android.externalstorage.documents/document/primary%3ADCIM%2FCamera%2FVID_20240501.mp4"), true);
    TextView name = extracted(activity);
    // The name is the last part of the document id, primary:DCIM/Camera/VID_20240501.mp4, without
    // its extension, followed by an underscore, digits and .m4a.
    assertTrue(name.getText().toString().matches("VID_20240501_\\d+\\.m4a"));
    File audio = new File(activity.getExternalFilesDir(null), "audio/" + name.getText());
    assertArrayEquals(AUDIO, Files.readAllBytes(audio.toPath()));
    assertTrue(activity.findViewById(R.id.btn_play).isEnabled());
  }

  @Test
  public void soundPlayedToItsEndCanBePlayedAgain() throws Exception {
    AudioPreviewActivity activity = pickVideo(Uri.parse("content://com.android.providers.media.documents/document/video%3A42"), true);
    TextView name = extracted(activity);
    // For the document id video:42, the part after the colon, 42, starts the name.
    assertTrue(name.getText().toString().matches("42_\\d+\\.m4a"));
    File audio = new File(activity.getExternalFilesDir(null), "audio/" + name.getText());
    // The player info for the file is 1000 ms long with no preparation delay, so playback ends
    // within the wait.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
    Button play = activity.findViewById(R.id.btn_play);
    play.performClick();
    // While the sound plays the button offers pause; at the end it must go back to play.
    assertEquals(activity.getString(R.string.str_pause), play.getText().toString());
    assertTrue(TestSupport.await(() -> activity.getString(R.string.str_play).equals(play.getText().toString())));
  }

  @Test
  public void videoWithoutAudioSaysSo() throws InterruptedException {
    AudioPreviewActivity activity = pickVideo(Uri.parse("file:///sdcard/silent.mp4"), false);
    String message = activity.getString(R.string.str_no_audio);
    assertTrue(TestSupport.await(() -> message.equals(ShadowToast.getTextOfLatestToast())));
  }

  @Test
  public void pausedOrFailedSoundIsReleasedAndNotTriedAgain() throws Exception {
    AudioPreviewActivity activity = pickVideo(Uri.parse("file:///sdcard/clip.mp4"), true);
    TextView name = extracted(activity);
    File audio = new File(activity.getExternalFilesDir(null), "audio/" + name.getText());
    // Ten seconds, long enough for the sound to be paused before it ends.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(10_000, 0));
    List<MediaPlayer> players = new ArrayList<>();
    // Records every MediaPlayer created from here on, so the test can count them.
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    Button play = activity.findViewById(R.id.btn_play);
    play.performClick();
    assertTrue(TestSupport.await(() -> players.get(0).isPlaying()));
    // Paused, then played again: the paused player is released.
    play.performClick();
    play.performClick();
    // Pause followed by play must release the first player rather than resume it.
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    // The new player reports an error: the sound ends, and no other player tries again.
    shadowOf(players.get(1)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    // No third player after the error: the activity does not retry.
    assertEquals(2, players.size());
    assertEquals(activity.getString(R.string.str_play), play.getText().toString());
  }
}
