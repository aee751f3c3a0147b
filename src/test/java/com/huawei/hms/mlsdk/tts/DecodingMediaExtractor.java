/*
 * Lets Robolectric's MediaExtractor read MP3. setDataSource takes every byte of a MediaDataSource
 * and pipes them through the lame tool. It registers the resulting PCM as one audio/raw track
 * under a fresh name, then opens that name. install adds a pass-through audio/raw decoder, so a
 * MediaCodec reading that track passes the PCM on unchanged.
 */
package com.huawei.hms.mlsdk.tts;

import android.media.MediaDataSource;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/**
 * The device's MP3 decoding, which Robolectric lacks: an extractor given MP3 through a
 * MediaDataSource has Debian's lame decode it, and offers the PCM as one audio/raw track, which a
 * pass-through codec hands on.
 */
@Implements(MediaExtractor.class)
public class DecodingMediaExtractor extends ShadowMediaExtractor {
  /**
   * Counts decodes so that each registered track gets its own name: mp3-source-0, then
   * mp3-source-1, and so on.
   */
  private static int sources;

  public static void install() {
    ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_RAW,
        new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> out.put(in)));
  }

  @Implementation
  @Override
  protected void setDataSource(MediaDataSource mediaDataSource) {
    try {
      setDataSource(decode(mediaDataSource));
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  private static String decode(MediaDataSource mediaDataSource) throws IOException {
    byte[] mp3 = new byte[(int) mediaDataSource.getSize()];
    mediaDataSource.readAt(0, mp3, 0, mp3.length);
    // lame must be on the PATH; -t writes raw samples with no WAV header, and the two dashes make
    // it read stdin and write stdout.
    Process lame = new ProcessBuilder("lame", "--quiet", "--decode", "--mp3input", "-t", "-", "-").start();
    // Feeding stdin on its own thread while this one drains stdout keeps either pipe from filling
    // up and stalling lame; closing the stream ends lame's input.
    new Thread(() -> {
      try (OutputStream out = lame.getOutputStream()) {
        out.write(mp3);
      } catch (IOException ignored) {
        // lame's output tells.
      }
    }).start();
    ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    try (InputStream in = lame.getInputStream()) {
      byte[] buffer = new byte[8192];
      for (int n; (n = in.read(buffer)) > 0; ) {
        pcm.write(buffer, 0, n);
      }
    }
    String name = "mp3-source-" + (sources++);
    addTrack(DataSource.toDataSource(name), MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 16000, 1),
        pcm.toByteArray());
    return name;
  }
}
