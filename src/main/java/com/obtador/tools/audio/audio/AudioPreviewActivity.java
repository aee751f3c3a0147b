/*
 * Picking a video opens a document picker, and its result names an output .m4a file and runs
 * extractAudio on an I/O thread. A successful extraction stores the path in audioPath and enables
 * play. Play toggles the shared SamplePlayer between pause and play and restarts its progress
 * callback. The play button stays disabled until the first success, so play never gets a null
 * path. onDestroy cancels and releases the player.
 */
package com.obtador.tools.audio.audio;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtador.tools.R;
import com.obtador.tools.tool.ToolBaseActivity;
import com.obtador.tools.utils.SamplePlayer;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * Video to audio: a picked video's audio track is copied, without re-encoding, into an .m4a file
 * among the app's output files, whose name and length are shown; it plays with SamplePlayer.
 */
public class AudioPreviewActivity extends ToolBaseActivity {
  /**
   * Matches the picker launch with the check in onActivityResult.
   */
  private static final int START_CODE_VIDEO_SELECT = 17;
  private TextView name, length, progress;
  private Button play;
  private String audioPath;

  @Override
  protected View setRealContentView(FrameLayout content) {
    View view = LayoutInflater.from(this).inflate(R.layout.activity_audio_preview, null);
    name = view.findViewById(R.id.tv_name);
    length = view.findViewById(R.id.tv_length);
    progress = view.findViewById(R.id.tv_progress);
    play = view.findViewById(R.id.btn_play);
    play.setEnabled(false);
    view.findViewById(R.id.btn_pick).setOnClickListener(v -> startActivityForResult(
        new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("video/*"),
        START_CODE_VIDEO_SELECT));
    SamplePlayer.getInstance().setOnCompletionListener(() -> {
      SamplePlayer.getInstance().cancel();
      play.setText(R.string.str_play);
    });
    play.setOnClickListener(v -> {
      SamplePlayer player = SamplePlayer.getInstance();
      if (player.isPlaying()) {
        player.pause();
        play.setText(R.string.str_play);
      } else {
        player.play(audioPath);
        // The last press's progress timer may still tick; one timer follows the playback.
        player.cancel();
        // Positions go through time as milliseconds: 75000 shows 01:15.
        player.interval(position -> progress.setText(time(position)));
        play.setText(R.string.str_pause);
      }
    });
    return view;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Other requests, a cancelled pick or a result without a Uri leave the screen as it was.
    if (requestCode != START_CODE_VIDEO_SELECT || resultCode != RESULT_OK || data == null || data.getData() == null) {
      return;
    }
    Uri video = data.getData();
    // A document Uri's last segment is a document id such as "primary:DCIM/Camera/VID.mp4".
    String base = video.getLastPathSegment() == null ? "video"
        : video.getLastPathSegment().replaceAll("^.*[/:]", "").replaceAll("\\.[^.]*$", "");
    // For that example the two replacements drop everything up to the last slash or colon and then
    // the extension, leaving VID; the timestamp gives each extraction its own file under audio/,
    // which getPath creates.
    String out = Constants.getPath("audio/", base + "_" + System.currentTimeMillis() + ".m4a");
    mDisposable.add(Single.fromCallable(() -> extractAudio(video, out))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(durationUs -> {
          // -1 is extractAudio's no-audio result; a track without a duration returns 0 and shows
          // 00:00.
          if (durationUs < 0) {
            Toast.makeText(this, R.string.str_no_audio, Toast.LENGTH_SHORT).show();
            return;
          }
          audioPath = out;
          name.setText(new File(out).getName());
          // Microseconds to milliseconds: 185000000 us becomes 185000 ms, shown as 03:05.
          length.setText(time((int) (durationUs / 1000)));
          play.setEnabled(true);
        }, e -> {
          Log.e(TAG, "extract: ", e);
          Toast.makeText(this, R.string.str_extract_failed, Toast.LENGTH_SHORT).show();
        }));
  }

  /**
   * Copies the first audio track of the video into out; its length in microseconds, or -1 when
   * the video has no audio.
   */
  private long extractAudio(Uri video, String out) throws Exception {
    MediaExtractor extractor = new MediaExtractor();
    try {
      extractor.setDataSource(this, video, null);
      // Only the first audio track is copied; the loop returns right after it, and a video with
      // none falls through to -1.
      for (int track = 0; track < extractor.getTrackCount(); track++) {
        MediaFormat format = extractor.getTrackFormat(track);
        String mime = format.getString(MediaFormat.KEY_MIME);
        if (mime == null || !mime.startsWith("audio/")) {
          continue;
        }
        // Selecting the track makes readSampleData return only its samples.
        extractor.selectTrack(track);
        MediaMuxer muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // The track is added with the source format before start, so the samples are written as
        // they are, without decoding.
        int target = muxer.addTrack(format);
        muxer.start();
        // Each sample must fit the buffer: the track's maximum input size when given, otherwise 1
        // << 20 = 1048576 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
            ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1 << 20);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // readSampleData returns -1 after the last sample, ending the loop; the size goes straight
        // into info and each sample starts at offset 0.
        while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
          info.offset = 0;
          info.presentationTimeUs = extractor.getSampleTime();
          info.flags = extractor.getSampleFlags();
          muxer.writeSampleData(target, buffer, info);
          extractor.advance();
        }
        // stop completes the MP4 file; the extractor is released by the finally.
        muxer.stop();
        muxer.release();
        return format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
      }
      return -1;
    } finally {
      extractor.release();
    }
  }

  private static String time(int millis) {
    // Minutes do not wrap at an hour: 3725000 ms gives 62:05.
    return String.format(Locale.CHINA, "%02d:%02d", millis / 60000, millis / 1000 % 60);
  }

  @Override
  protected void onDestroy() {
    // The player is a singleton whose callbacks hold this screen's views, so it is stopped and
    // released with the screen.
    SamplePlayer.getInstance().cancel();
    SamplePlayer.getInstance().release();
    super.onDestroy();
  }

  @Override
  protected Drawable setBackground() {
    return null;
  }

  @Override
  protected int getToolName() {
    return R.string.str_spzyp;
  }
}
