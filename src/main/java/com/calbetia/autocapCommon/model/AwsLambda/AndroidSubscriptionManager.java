/*
 * Wraps calls to AWS Lambda functions for subscription registration, sign-in checks, promo codes,
 * session logging, version lookup and transcription jobs. The constructor builds a Cognito
 * credentials provider and a LambdaInvokerFactory, then a proxy implementing
 * LambdaFunctionService. Each public method packs its arguments into an input object, calls one
 * proxy method and returns that method's String reply unchanged. Input objects go through the
 * factory's default JSON binder, so their field names become the request keys.
 */
package com.calbetia.autocapCommon.model.AwsLambda;

import android.content.Context;
import android.util.Pair;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaInvokerFactory;
import com.amazonaws.regions.Regions;
import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.UserStatsNew;

import java.util.ArrayList;
import java.util.List;

public class AndroidSubscriptionManager {


    /**
     * Proxy built once per manager; every method below goes through it.
     */
    private final LambdaFunctionService lambdaFunctionService;

    /**
     * The provider and the factory both receive the application context rather than the context
     * passed in.
     */
    public AndroidSubscriptionManager(Context context) {
        // Create an instance of CognitoCachingCredentialsProvider
        CognitoCachingCredentialsProvider cognitoProvider = new CognitoCachingCredentialsProvider(
                context.getApplicationContext(), "us-east-1:00000000-0000-0000-0000-000000000000", Regions.US_EAST_1);

        // Create LambdaInvokerFactory, to be used to instantiate Lambda client
        LambdaInvokerFactory factory = LambdaInvokerFactory.builder()
                .context(context.getApplicationContext())
                .region(Regions.US_EAST_1)
                .credentialsProvider(cognitoProvider)
                .build();

        // Create Lambda proxy object
        lambdaFunctionService = (LambdaFunctionService) factory.build(LambdaFunctionService.class);
    }

    /**
     * Sends the order id and purchase token as a SubscriptionInput to
     * registerNewAndroidSubscription.
     */
    public String registerNewAndroidSubscription(String google_order_id, String purchase_token) {
        SubscriptionInput input = new SubscriptionInput(google_order_id, purchase_token);

        return lambdaFunctionService.registerSubscription(input);
    }

    /**
     * The five values are first sent to analytics as name/value pairs, so they are recorded even
     * if the Lambda call then throws.
     */
    public String checkAddSubscription(String email, String userid, String subscription_type, String subscription_expirationDT, String subscription_token) {

        List<Pair<String, Object>> infoPairs = new ArrayList<>(3);
        infoPairs.add(new Pair<String, Object>("email", email));
        infoPairs.add(new Pair<String,Object>("userid", userid));
        infoPairs.add(new Pair<String,Object>("subscription_type",subscription_type));
        infoPairs.add(new Pair<String,Object>("subscription_expirationDT",subscription_expirationDT));
        infoPairs.add(new Pair<String,Object>("subscription_token",subscription_token));
        AnalyticsModel.getInstance().addPairs(infoPairs);

        CheckAddSubscriptionInput input = new CheckAddSubscriptionInput(email, userid, subscription_type,subscription_expirationDT,subscription_token);

        return lambdaFunctionService.cheackAddUserSignIn(input);
    }

    public String checkPromoCodeValid(String promo){
        PromoCodeInput input = new PromoCodeInput(promo);

        return lambdaFunctionService.checkPromoCodeValid(input);
    }


    /**
     * The current UserStatsNew singleton is itself the payload, so its fields become the request
     * keys.
     */
    public String logUserSession() {

        UserStatsNew userStats = UserStatsNew.getInstance();
        return lambdaFunctionService.logUserSession(userStats);
    }

    /**
     * Takes no input; the reply string is returned as the function gives it.
     */
    public String activeAndroidVesion(){

        return lambdaFunctionService.activeAnsroidVesion();
    }

    public String getAct() { return lambdaFunctionService.autocaptok(); }

    /**
     * Bucket and S3 key are sent together to getAwsTranscribeJob.
     */
    public String getAwsTranscribeJob(String bucket,String s3key){
        AwsTranscribeJobInput awsTranscribeJobInput = new AwsTranscribeJobInput(bucket, s3key);
        return lambdaFunctionService.getAwsTranscribeJob(awsTranscribeJobInput);
    }

}
