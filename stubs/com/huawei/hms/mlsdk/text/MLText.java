/*
 * Only the text is kept: unlike the SDK's, these blocks, lines and words carry no border or
 * position.
 */
package com.huawei.hms.mlsdk.text;

import java.util.List;

/**
 * Stand-in for the HMS ML SDK's recognised text (not served): blocks of lines of words.
 */
public class MLText {
    private final List<Block> blocks;

    public MLText(List<Block> blocks) {
        this.blocks = blocks;
    }

    public List<Block> getBlocks() {
        return blocks;
    }

    public static class Block {
        private final List<TextLine> lines;

        public Block(List<TextLine> lines) {
            this.lines = lines;
        }

        public List<TextLine> getContents() {
            return lines;
        }
    }

    public static class TextLine {
        private final List<Word> words;

        public TextLine(List<Word> words) {
            this.words = words;
        }

        public List<Word> getContents() {
            return words;
        }
    }

    public static class Word {
        private final String value;

        public Word(String value) {
            this.value = value;
        }

        public String getStringValue() {
            return value;
        }
    }
}
