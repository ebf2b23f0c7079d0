/*
 * Results block of AWS Transcribe JSON, holding transcripts, items and audio segments.
 */
package com.calbetia.autocapCommon.preprocess.AwsTranscribeJson;

import java.util.List;

public class AwsResults {
    public List<AwsTranscript> transcripts;
    public List<AwsItem> items;
    public List<AwsAudioSegment> audio_segments;
}
