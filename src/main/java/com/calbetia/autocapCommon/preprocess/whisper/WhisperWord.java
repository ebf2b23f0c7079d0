/*
 * One Whisper word with start and end times, text and a confidence value.
 */
package com.calbetia.autocapCommon.preprocess.whisper;

public class WhisperWord {
    public double start;
    public double end;
    public String text;
    public double confidence;
}
