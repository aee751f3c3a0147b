package com.huawei.hms.mlsdk.speech;

/**
 * Builds the text of toString and log messages.
 */
public final class TextBuilder {
    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    /**
     * Appends the value, the closing quote and the start of the next field.
     */
    public static StringBuilder appendValue(StringBuilder builder, String value, char quote, String next) {
        return builder.append(value).append(quote).append(next);
    }

    public static StringBuilder appendParts(StringBuilder builder, String value, char quote, String next) {
        return appendValue(builder, value, quote, next);
    }
}
