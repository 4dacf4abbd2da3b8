/*
 * Simulates a payment without any gateway. Each process call takes the next sequential request id,
 * compares the card's expiration month and year with the current date, and reports a PaymentResult
 * to the callback before process returns. The request counter is static and synchronized, so ids
 * keep growing across every instance in the process.
 */
package com.teldaren.payments;

import android.content.Context;

import com.teldaren.android.R;
import com.teldaren.app.common.PaymentAccount;
import com.teldaren.forms.model.FormEventType2;
import com.teldaren.forms.model.PaymentRequest;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Mocked implementation of the {@link PaymentProcessor} interface.
 */
public final class DemoProcessor implements PaymentProcessor {

    private static int requestCounter = 0;
    private Context context;

    /**
     * Constructs a DemoProcessor instance.
     *
     * @param context needed for string resources.
     */
    public DemoProcessor(Context context) {
        this.context = context;
    }

    /**
     * Gets the next request id.  Super simple sequential integer.
     */
    private static synchronized int nextRequestId() {
        return ++requestCounter;
    }

    /**
     * The account is ignored because the simulation needs no credentials.
     */
    @Override
    public final void setPaymentAccount(PaymentAccount account) {

    }

    @Override
    public final void process(PaymentRequest request, CreditCardData cc, ProcessCallback callback) {
        int requestId = nextRequestId();
        PaymentResult result = new PaymentResult();
        result.getTransactionResult().title = Integer.toString(requestId);

        // Simply check the expiration date.
        int expiredYear = Integer.parseInt(cc.getExpirationYear());
        // Integer.parseInt throws NumberFormatException for null or non-numeric text, and no
        // callback is made in that case.
        int expiredMonth = Integer.parseInt(cc.getExpirationMonth());

        GregorianCalendar calendar = new GregorianCalendar();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so adding one makes January 1 and matches the card's
        // month numbering.
        int month = calendar.get(Calendar.MONTH) + 1;
        // SUCCESS is chosen when the current year is greater than the parsed year, or equal to it
        // with the current month at or past the parsed month; any other case is FAILURE.
        if (year > expiredYear || (year == expiredYear && month >= expiredMonth)) {
            result.getTransactionResult().version = FormEventType2.SUCCESS;
            // Keeps the last two digits of the id, zero-padded; for example, id 7 gives "DEMO07"
            // and id 123 gives "DEMO23".
            result.getTransactionResult().subtitle = String.format(Locale.getDefault(), "DEMO%02d", requestId % 100);
        } else {
            result.getTransactionResult().version = FormEventType2.FAILURE;
            String message = this.context.getResources().getString(R.string.payment_library_card_expired);
            result.setErrorMessage(message);
        }
        callback.onPaymentProcessed(result);
    }
}
