/*
 * Mutable request body pairing an order id with a purchase token for
 * registerNewAndroidSubscription.
 */
package com.calbetia.autocapCommon.model.AwsLambda;

// JSON serializable POJO class
public class SubscriptionInput {

    /**
     * The JSON keys come from field names, not from accessor names.
     */
    private String google_order_id;

    private String purchase_token;

    public SubscriptionInput(String oid, String token) {

        google_order_id = oid;
        purchase_token = token;
    }

    public String getGoogleOrderId() {
        return google_order_id;
    }

    public String getPurchaseToken() {
        return purchase_token;
    }

    public void setGoogleOrderId(String oid) {
        google_order_id = oid;
    }

    public void setPurchaseToken(String token) {
        purchase_token = token;
    }

}
