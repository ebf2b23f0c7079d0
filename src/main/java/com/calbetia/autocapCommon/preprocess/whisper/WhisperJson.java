/*
 * Whisper output as parsed: detected language, full text and timed segments, each carrying its own
 * words, with getAllWords flattening those words.
 */
package com.calbetia.autocapCommon.preprocess.whisper;

import java.util.ArrayList;
import java.util.List;

/**
 * Parsed Whisper JSON output.
 */
public class WhisperJson {
    public String language;
    public String text;
    public List<WhisperSegment> segments;

    /**
     * Concatenates each segment's words in segment order into a new list; no segments give an
     * empty list, and a null segments or words list throws NullPointerException.
     */
    public List<WhisperWord> getAllWords() {
        List<WhisperWord> all = new ArrayList<>();
        for (WhisperSegment seg : segments) {
            all.addAll(seg.words);
        }
        return all;
    }
}
