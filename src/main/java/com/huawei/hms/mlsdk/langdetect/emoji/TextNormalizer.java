package com.huawei.hms.mlsdk.langdetect.emoji;

/**
 * Keeps what tells a language: letters, each run of other characters (digits, punctuation,
 * emoji) becoming one space.
 */
public final class TextNormalizer {
    public static String normalize(String text) {
        return text.replaceAll("[^\\p{L}\\p{M}]+", " ").trim();
    }
}
