/*
 * One A/B test's key, bucket count and randomly drawn option.
 */
package com.calbetia.autocapCommon.model.ABTest;

import java.util.Random;

public class ABTestEntry {


    String key;
    Boolean enabled = Boolean.TRUE;
    int bucketCount = 8;

    public ABTestModel.ABOptions option;

    public void assign(){

        int rand = new Random().nextInt(bucketCount);

        // Only the last bucket picks B, so with the default 8 buckets about 1 draw in 8 gets B.
        if (rand == bucketCount - 1)
            option = ABTestModel.ABOptions.B;
        else
            option = ABTestModel.ABOptions.A;

    }

}
