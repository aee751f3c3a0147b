package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The speech synthesis of the stand-ins: Debian's espeak-ng speaks the text (a Chinese voice for
 * zh, English otherwise; the setting tools.espeak names another program), its 16-bit mono WAV is
 * resampled to 16 kHz PCM, and lame (the setting tools.lame) makes MP3 of it where asked.
 */
public final class Speech {
    public static final int SAMPLE_RATE = 16000;

    /**
     * The text spoken as 16 kHz, 16-bit, mono little-endian PCM.
     */
    public static byte[] pcm(String text, String language) throws IOException, InterruptedException {
        String voice = language != null && language.toLowerCase().startsWith("zh") ? "cmn" : "en";
        byte[] wav = run(new ProcessBuilder(System.getProperty("tools.espeak", "espeak-ng"), "-v", voice, "--stdout", text), null);
        ByteBuffer in = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        int rate = in.getInt(24);
        int data = 12;
        while (data + 8 <= wav.length && in.getInt(data) != 0x61746164) {
            data += 8 + in.getInt(data + 4);
        }
        int start = data + 8;
        int samples = (wav.length - start) / 2;
        int outSamples = (int) ((long) samples * SAMPLE_RATE / rate);
        ByteBuffer out = ByteBuffer.allocate(outSamples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < outSamples; i++) {
            double at = (double) i * rate / SAMPLE_RATE;
            int j = Math.min((int) at, samples - 1);
            int k = Math.min(j + 1, samples - 1);
            double f = at - j;
            out.putShort((short) Math.round(in.getShort(start + 2 * j) * (1 - f) + in.getShort(start + 2 * k) * f));
        }
        return out.array();
    }

    /**
     * 16 kHz mono PCM encoded as MP3.
     */
    public static byte[] mp3(byte[] pcm) throws IOException, InterruptedException {
        return run(new ProcessBuilder(System.getProperty("tools.lame", "lame"), "--quiet", "-r", "-s", "16",
                "--bitwidth", "16", "--signed", "--little-endian", "-m", "m", "-", "-"), pcm);
    }

    private static byte[] run(ProcessBuilder builder, byte[] input) throws IOException, InterruptedException {
        Process process = builder.start();
        Thread writer = new Thread(() -> {
            try (OutputStream out = process.getOutputStream()) {
                if (input != null) {
                    out.write(input);
                }
            } catch (IOException ignored) {
                // The program ended early; its exit code tells.
            }
        });
        writer.start();
        byte[] result;
        try (InputStream in = process.getInputStream()) {
            result = MlServer.read(in);
        }
        writer.join();
        if (process.waitFor() != 0) {
            throw new IOException(builder.command().get(0) + " failed: " + process.exitValue());
        }
        return result;
    }
}
