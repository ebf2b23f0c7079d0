/*
 * Request body carrying one promo code for checkPromoCodeValid.
 */
package com.calbetia.autocapCommon.model.AwsLambda;

public class PromoCodeInput {

    private final String promoCode;

    public PromoCodeInput(String promo) {
        promoCode = promo;
    }

}
