/*
 * Declares the Lambda functions the app invokes. LambdaInvokerFactory builds a proxy in which each
 * method calls the function named in its annotation, sends the argument as JSON and converts the
 * reply into a String.
 */
package com.calbetia.autocapCommon.model.AwsLambda;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction;
import com.calbetia.autocapCommon.model.UserStatsNew;

public interface LambdaFunctionService {

    /**
     * The invoked name comes from functionName, not from the Java method name.
     */
    @LambdaFunction(functionName = "registerNewAndroidSubscription")
    String registerSubscription(SubscriptionInput subscriptionInput);

    @LambdaFunction(functionName="cheackAddUserSignIn")
    String cheackAddUserSignIn(CheckAddSubscriptionInput checkAddSubscriptionInput);

    @LambdaFunction(functionName="checkPromoCodeValid")
    String checkPromoCodeValid(PromoCodeInput promoCodeInput);

    @LambdaFunction(functionName="logUserSession")
    String logUserSession(UserStatsNew userStats);

    /**
     * No parameter, so the function is invoked without an input payload.
     */
    @LambdaFunction(functionName="activeAnsroidVesion")
    String activeAnsroidVesion();

    @LambdaFunction(functionName="autocaptok")
    String autocaptok();

    @LambdaFunction(functionName="getAwsTranscribeJob")
    String getAwsTranscribeJob(AwsTranscribeJobInput awsTranscribeJobInput);

}
