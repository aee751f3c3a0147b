package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The translation of the stand-ins (the cloud service of MlServer and the on-device module):
 * Chinese <-> English word by word from a glossary (lines "Chinese TAB English"). Chinese is
 * read by the longest glossary word at each place; English by its words; what the glossary lacks
 * passes through unchanged.
 */
public final class Glossary {
    private final Map<String, String> toEnglish = new HashMap<>();
    private final Map<String, String> toChinese = new HashMap<>();
    private int longest = 1;

    public Glossary(InputStream in) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] pair = line.split("\t");
                if (pair.length == 2 && !line.startsWith("#")) {
                    toEnglish.put(pair[0], pair[1]);
                    toChinese.put(pair[1].toLowerCase(Locale.ROOT), pair[0]);
                    longest = Math.max(longest, pair[0].length());
                }
            }
        }
    }

    /**
     * The text translated from the source language to the target one (codes zh and en); other
     * pairs are given back unchanged.
     */
    public String translate(String text, String source, String target) {
        if (source.startsWith("zh") && target.startsWith("en")) {
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < text.length(); ) {
                String word = null;
                for (int n = Math.min(longest, text.length() - i); n > 0 && word == null; n--) {
                    word = toEnglish.get(text.substring(i, i + n));
                    if (word != null) {
                        i += n;
                    }
                }
                if (word == null) {
                    word = text.substring(i, i + 1);
                    i++;
                    if (word.trim().isEmpty()) {
                        continue;
                    }
                }
                if (out.length() > 0 && Character.isLetterOrDigit(word.charAt(0))) {
                    out.append(' ');
                }
                out.append(word);
            }
            return out.toString();
        }
        if (source.startsWith("en") && target.startsWith("zh")) {
            StringBuilder out = new StringBuilder();
            for (String token : text.split("(?<=[^\\p{L}'])|(?=[^\\p{L}'])")) {
                String word = toChinese.get(token.toLowerCase(Locale.ROOT));
                if (word != null) {
                    out.append(word);
                } else if (!token.trim().isEmpty()) {
                    out.append(token);
                }
            }
            return out.toString();
        }
        return text;
    }
}
