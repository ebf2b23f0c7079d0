/*
 * One candidate reading of an AWS Transcribe item, holding text and confidence.
 */
package com.calbetia.autocapCommon.preprocess.AwsTranscribeJson;

public class AwsAlternative {
    public double confidence;
    public String content;
}
