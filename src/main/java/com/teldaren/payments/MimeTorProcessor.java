package com.teldaren.payments;

import android.content.Context;

import com.mimetor.sdk.classes.Address;
import com.mimetor.sdk.classes.CurrencyAmount;
import com.mimetor.sdk.classes.LineItem;
import com.mimetor.sdk.classes.TransactionRequest;
import com.teldaren.app.common.PaymentAccount;
import com.teldaren.forms.model.PaymentRequest;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * MimeTor implementation of the {@link PaymentProcessor} interface.
 */
public final class MimeTorProcessor implements PaymentProcessor {
    private Context context;
    private PaymentAccount account;
    /**
     * Holds the callback of the latest process() call. Each call replaces it, and
     * MimeTorCallback clears it only while it is still itself.
     */
    static MimeTorCallback activeCallback;

    /**
     * Constructs a MimeTorProcessor instance.
     *
     * @param context needed for string resources.
     */
    public MimeTorProcessor(Context context) {
        this.context = context;
    }

    /**
     * Helper method to construct a CurrencyAmount instance from the supplied value.
     *
     * @param value The amount value.
     * @return If {@code value} is null then null is returned otherwise a new CurrencyAmount is returned with
     * the value passed to the value constructor.
     */
    private static CurrencyAmount toCurrencyAmount(BigDecimal value) {
        // Null in, null out, so an absent tax or tip stays absent.
        CurrencyAmount result = null;
        if (value != null) {
            result = new CurrencyAmount(value.toString());
        }
        return result;
    }

    @Override
    public final void setPaymentAccount(PaymentAccount account) {
        this.account = account;
    }

    @Override
    public final void process(PaymentRequest request, CreditCardData cc, ProcessCallback callback) {
        // Describe the transaction.
        TransactionRequest txData = new TransactionRequest();
        // The amount bypasses toCurrencyAmount, so a null amount throws NullPointerException here;
        // PaymentFormFragment stops null amounts earlier.
        txData.setSubtotal(new CurrencyAmount(request.amount.toString()));
        txData.setTax(toCurrencyAmount(request.tax));
        txData.setTip(toCurrencyAmount(request.tip));
        txData.setMemo(request.memo);
        txData.setDescription(request.description);
        txData.setTerminalId(request.terminalId);
        txData.setMerchantNote(request.merchantNote);

        // At most one line item, added only when a description or SKU is present.
        if (request.productName != null || request.productSku != null) {
            LineItem item = new LineItem();
            item.setDescription(request.productName);
            item.setSku(request.productSku);
            ArrayList<LineItem> items = new ArrayList<>();
            items.add(item);
            txData.setLineItems(items);
        }

        // Populate the billing address.
        Address address = new Address();
        address.setFirstName(request.billingFirstName);
        address.setLastName(request.billingLastName);
        address.setStreet(request.billingAddressLine1);
        address.setStreet2(request.billingAddressLine2);
        address.setCity(request.billingCity);
        address.setState(request.billingState);
        address.setZip(request.billingPostalCode);
        address.setCountry(request.billingCountry);
        txData.setBillingAddress(address);

        // Use the supplied credit card info.
        com.mimetor.sdk.classes.CreditCardData creditCard = new com.mimetor.sdk.classes.CreditCardData();
        creditCard.setCardNumber(cc.getCardNumber());
        creditCard.setCvv(cc.getCvv());
        // Month and year are joined as MMYY, e.g. "04" + "27" gives "0427".
        creditCard.setExpiration(cc.getExpirationMonth() + cc.getExpirationYear());
        creditCard.setAddressLine(cc.getStreet());
        creditCard.setBillingZip(cc.getZipCode());
        txData.setCreditCard(creditCard);
        txData.setComments(cc.getCardholderName());

        // Create the handler.
        MimeTorProcessor.activeCallback = new MimeTorCallback(this.context, callback);

        // The account must be set through setPaymentAccount first; ProcessFragment does so before
        // process().
        com.mimetor.sdk.TransactionProcessor client = new com.mimetor.sdk.TransactionProcessor(this.account.key, this.account.pin, activeCallback);
        client.setTestMode(this.account.testMode);
        client.processSale(txData);
    }
}
