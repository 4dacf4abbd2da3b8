package com.teldaren.payments;

/**
 * Receives the result of a {@link PaymentProcessor}.
 */
public interface ProcessCallback {
    /**
     * Handle the result of processing a payment.
     *
     * @param result payment result data obtained from the payment gateway.
     */
    void onPaymentProcessed(PaymentResult result);
}
