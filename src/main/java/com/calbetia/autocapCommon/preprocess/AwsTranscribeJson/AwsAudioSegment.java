/*
 * AWS Transcribe audio segment: transcript text, start and end times kept as strings, and an
 * integer list under items.
 */
package com.calbetia.autocapCommon.preprocess.AwsTranscribeJson;

import java.util.List;

public class AwsAudioSegment {
    public int id;
    public String transcript;
    public String start_time;
    public String end_time;
    public List<Integer> items;
}
