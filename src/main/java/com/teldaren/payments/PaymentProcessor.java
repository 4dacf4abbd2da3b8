package com.teldaren.payments;

import com.teldaren.app.common.PaymentAccount;
import com.teldaren.forms.model.PaymentRequest;

/**
 * A payment gateway that charges a card for a payment request.
 */
public interface PaymentProcessor {
    /**
     * Sets the account the payments are charged through.
     *
     * @param account the merchant's payment account.
     */
    void setPaymentAccount(PaymentAccount account);

    /**
     * Charges the card; the result arrives at the callback.
     *
     * @param request what is to be paid.
     * @param cc      card data provided by the user.
     * @param callback receives the result.
     */
    void process(PaymentRequest request, CreditCardData cc, ProcessCallback callback);
}
