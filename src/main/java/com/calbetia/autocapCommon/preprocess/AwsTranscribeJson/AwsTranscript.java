/*
 * Holds one transcript string from the AWS Transcribe results' transcripts list.
 */
package com.calbetia.autocapCommon.preprocess.AwsTranscribeJson;

public class AwsTranscript {
    public String transcript;
}
