package com.teldaren.payments;

/**
 *
 * An interface to implement for fragments which need to interact with the Activity.
 */
public interface PaymentCallback {
    /**
     * Start processing the specified credit card data.
     *
     * @param creditCardData card data provided by the user.
     */
    void onCardDataEntered(CreditCardData creditCardData);

    /**
     * Handle the specified payment result.
     *
     * @param result payment result data obtained from the payment gateway.
     */
    void onPaymentResult(PaymentResult result);
}
