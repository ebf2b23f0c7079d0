/*
 * One Whisper segment with start and end times, its text, its words and no_speech_prob.
 */
package com.calbetia.autocapCommon.preprocess.whisper;

import java.util.List;

public class WhisperSegment {
    public double start;
    public double end;
    public String text;
    public List<WhisperWord> words;
    public double no_speech_prob;
}
