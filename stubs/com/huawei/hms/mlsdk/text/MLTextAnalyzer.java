package com.huawei.hms.mlsdk.text;

import android.graphics.Bitmap;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.mlsdk.common.MLFrame;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the HMS ML SDK's cloud text analyzer (not served; its recognition runs on a cloud
 * service that can't be had here). It hands the picture to the tesseract program (Debian's
 * tesseract-ocr, with chi_sim for zh and eng for en; the setting tools.tesseract names another
 * program), which reads the picture as one block of text, as the cloud service reads a single line,
 * and reads its TSV answer into blocks, lines and words, Chinese without spaces.
 */
public class MLTextAnalyzer {
    private final MLRemoteTextSetting setting;

    public MLTextAnalyzer(MLRemoteTextSetting setting) {
        this.setting = setting;
    }

    public Task<MLText> asyncAnalyseFrame(MLFrame frame) {
        return Tasks.callInBackground(() -> analyse(frame.readBitmap()));
    }

    private MLText analyse(Bitmap bitmap) throws IOException, InterruptedException {
        File image = File.createTempFile("ocr", ".png");
        try {
            try (FileOutputStream out = new FileOutputStream(image)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            List<String> languages = new ArrayList<>();
            for (String language : setting.getLanguageList()) {
                languages.add(language.startsWith("zh") ? "chi_sim" : language.equals("en") ? "eng" : language);
            }
            Process process = new ProcessBuilder(System.getProperty("tools.tesseract", "tesseract"),
                    image.getPath(), "stdout", "-l", String.join("+", languages), "--psm", "6", "tsv").start();
            Map<String, Map<String, List<MLText.Word>>> blocks = new LinkedHashMap<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                reader.readLine();
                for (String row; (row = reader.readLine()) != null; ) {
                    // level page block paragraph line word left top width height confidence text
                    String[] f = row.split("\t");
                    if (f.length == 12 && f[0].equals("5") && !f[11].trim().isEmpty()) {
                        List<MLText.Word> words = blocks.computeIfAbsent(f[2], k -> new LinkedHashMap<>())
                                .computeIfAbsent(f[3] + "." + f[4], k -> new ArrayList<>());
                        String text = f[11].trim();
                        String last = words.isEmpty() ? "" : words.get(words.size() - 1).getStringValue();
                        // Like the cloud service, Chinese without spaces: neighbouring Chinese
                        // characters, which tesseract reports as words, make one word.
                        if (!last.isEmpty() && chinese(last.codePointBefore(last.length())) && chinese(text.codePointAt(0))) {
                            words.set(words.size() - 1, new MLText.Word(last + text));
                        } else {
                            words.add(new MLText.Word(text));
                        }
                    }
                }
            }
            if (process.waitFor() != 0) {
                throw new IOException("text recognition failed: " + process.exitValue());
            }
            List<MLText.Block> result = new ArrayList<>();
            for (Map<String, List<MLText.Word>> lines : blocks.values()) {
                List<MLText.TextLine> textLines = new ArrayList<>();
                for (List<MLText.Word> words : lines.values()) {
                    textLines.add(new MLText.TextLine(words));
                }
                result.add(new MLText.Block(textLines));
            }
            return new MLText(result);
        } finally {
            image.delete();
        }
    }

    private static boolean chinese(int codePoint) {
        return Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN;
    }

    public void release() {
    }
}
