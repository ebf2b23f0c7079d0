/*
 * Immutable request body for the cheackAddUserSignIn call, carrying a user's email and id plus
 * subscription type, expiration and token, all as strings.
 */
package com.calbetia.autocapCommon.model.AwsLambda;

public class CheckAddSubscriptionInput {

    private final String email;

    private final String userid;

    private final String subscription_type;

    private final String subscription_expirationDT;

    private final String subscription_token;


    /**
     * Values are stored exactly as given; none is checked for null.
     */
    public CheckAddSubscriptionInput(String email, String userid, String subscription_type, String subscription_expirationDT, String subscription_token) {

        this.email = email;
        this.userid = userid;
        this.subscription_type = subscription_type;
        this.subscription_expirationDT = subscription_expirationDT;
        this.subscription_token = subscription_token;

    }


}
