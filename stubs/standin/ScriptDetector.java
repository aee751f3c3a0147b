package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The language detection of the stand-ins (the cloud service of MlServer and the on-device
 * module): each letter counts for the language of its script (Han for zh, or ja where kana
 * appear, kana ja, Hangul ko, Cyrillic ru, Arabic ar); Latin letters count for en, fr, de or es
 * in the shares of those languages' common words in the text (en when none is found). The
 * probabilities are the shares, largest first.
 */
public final class ScriptDetector {
    private static final Map<String, Set<String>> WORDS = new LinkedHashMap<>();

    static {
        WORDS.put("en", new HashSet<>(Arrays.asList("the", "and", "is", "are", "of", "to", "in", "it", "you", "this", "that", "with", "for", "how", "hello", "what", "good", "morning")));
        WORDS.put("fr", new HashSet<>(Arrays.asList("le", "la", "les", "et", "est", "des", "un", "une", "je", "vous", "bonjour", "merci", "pas", "avec", "pour")));
        WORDS.put("de", new HashSet<>(Arrays.asList("der", "die", "das", "und", "ist", "nicht", "ich", "sie", "ein", "eine", "mit", "guten", "danke", "wie", "auf")));
        WORDS.put("es", new HashSet<>(Arrays.asList("el", "los", "las", "y", "es", "que", "una", "por", "con", "hola", "gracias", "buenos", "como", "para", "muy")));
    }

    /**
     * The text's languages and their probabilities, largest first; empty when it has no letters.
     */
    public static Map<String, Float> detect(String text) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        int latin = 0;
        int han = 0;
        boolean kana = false;
        for (int i = 0; i < text.length(); ) {
            int c = text.codePointAt(i);
            i += Character.charCount(c);
            if (!Character.isLetter(c)) {
                continue;
            }
            Character.UnicodeScript script = Character.UnicodeScript.of(c);
            if (script == Character.UnicodeScript.HAN) {
                han++;
            } else if (script == Character.UnicodeScript.HIRAGANA || script == Character.UnicodeScript.KATAKANA) {
                kana = true;
                counts.merge("ja", 1, Integer::sum);
            } else if (script == Character.UnicodeScript.HANGUL) {
                counts.merge("ko", 1, Integer::sum);
            } else if (script == Character.UnicodeScript.CYRILLIC) {
                counts.merge("ru", 1, Integer::sum);
            } else if (script == Character.UnicodeScript.ARABIC) {
                counts.merge("ar", 1, Integer::sum);
            } else if (script == Character.UnicodeScript.LATIN) {
                latin++;
            }
        }
        if (han > 0) {
            counts.merge(kana ? "ja" : "zh", han, Integer::sum);
        }
        float total = latin;
        for (int count : counts.values()) {
            total += count;
        }
        List<Map.Entry<String, Float>> shares = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            shares.add(new java.util.AbstractMap.SimpleEntry<>(entry.getKey(), entry.getValue() / total));
        }
        if (latin > 0) {
            Map<String, Integer> hits = new LinkedHashMap<>();
            int allHits = 0;
            for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}]+")) {
                for (Map.Entry<String, Set<String>> language : WORDS.entrySet()) {
                    if (language.getValue().contains(word)) {
                        hits.merge(language.getKey(), 1, Integer::sum);
                        allHits++;
                    }
                }
            }
            if (allHits == 0) {
                hits.put("en", 1);
                allHits = 1;
            }
            for (Map.Entry<String, Integer> entry : hits.entrySet()) {
                shares.add(new java.util.AbstractMap.SimpleEntry<>(entry.getKey(), latin / total * entry.getValue() / allHits));
            }
        }
        shares.sort((a, b) -> Float.compare(b.getValue(), a.getValue()));
        Map<String, Float> result = new LinkedHashMap<>();
        for (Map.Entry<String, Float> share : shares) {
            result.put(share.getKey(), share.getValue());
        }
        return result;
    }
}
