/*
 * One AWS Transcribe item with numeric start and end times, a type string and its candidate
 * alternatives.
 */
package com.calbetia.autocapCommon.preprocess.AwsTranscribeJson;

import java.util.List;

public class AwsItem {
    public int id;
    public double start_time;
    public double end_time;
    public String type;
    public List<AwsAlternative> alternatives;
}
