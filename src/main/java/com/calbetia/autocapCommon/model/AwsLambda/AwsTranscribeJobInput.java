/*
 * Request body for getAwsTranscribeJob; its field names become the JSON keys.
 */
package com.calbetia.autocapCommon.model.AwsLambda;

public class AwsTranscribeJobInput {

    private final String bucket;

    private final String s3key;


    public AwsTranscribeJobInput(String bucket, String s3key) {

        this.bucket = bucket;
        this.s3key = s3key;

    }


}
