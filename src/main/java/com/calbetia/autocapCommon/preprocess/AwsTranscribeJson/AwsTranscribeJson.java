package com.calbetia.autocapCommon.preprocess.AwsTranscribeJson;

/*
Classes to map the Amazon Web Services Transcribe Json file.
 */
public class AwsTranscribeJson {
    /**
     * Job metadata; the words themselves are under results.
     */
    public String accountId;
    public String jobName;
    public String status;
    public AwsResults results;
}
