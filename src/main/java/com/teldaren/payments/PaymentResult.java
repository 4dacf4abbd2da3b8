/*
 * Holds one payment attempt's result: a transaction record in AppSettings fields and an error
 * message. setCreditCardData fills in the card's last digits and brand from the number.
 */
package com.teldaren.payments;

import com.mimetor.sdk.types.CardType;
import com.teldaren.forms.model.AppSettings;

/**
 * The outcome of one payment attempt: the transaction result that goes back to the form, and the
 * error message shown when it did not succeed.
 */
public final class PaymentResult {
    /**
     * The transaction result: version = status, title = transaction id, subtitle = auth code,
     * source = last four card digits, notes = card type.
     */
    private final AppSettings transactionResult = new AppSettings();
    private String errorMessage;

    public final AppSettings getTransactionResult() {
        return transactionResult;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    public final void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Records the last four digits and the card type of the card that was charged.
     */
    public final void setCreditCardData(CreditCardData cc) {
        String number = cc.getCardNumber();
        // Numbers of four characters or fewer are kept whole. For 4111111111111111, source is 1111
        // and notes is the VISA display name.
        transactionResult.source = number.length() > 4 ? number.substring(number.length() - 4) : number;
        transactionResult.notes = cardTypeOf(number).getDisplayName();
    }

    /**
     * Tells the card brand from the number's issuer prefix.
     */
    private static CardType cardTypeOf(String number) {
        // The 2, 3 and 4 digit prefixes are parsed first, so the number must begin with digits; a
        // number too short for a prefix gets -1, which matches no range. Tests run in order, so a
        // leading 4 is always VISA. For example, 6445 gives three = 644 and DISCOVER, and 2221
        // gives MASTERCARD.
        int two = number.length() >= 2 ? Integer.parseInt(number.substring(0, 2)) : -1;
        int three = number.length() >= 3 ? Integer.parseInt(number.substring(0, 3)) : -1;
        int four = number.length() >= 4 ? Integer.parseInt(number.substring(0, 4)) : -1;
        if (number.startsWith("4")) {
            return CardType.VISA;
        } else if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return CardType.MASTERCARD;
        } else if (two == 34 || two == 37) {
            return CardType.AMEX;
        } else if (four == 6011 || two == 65 || (three >= 644 && three <= 649)) {
            return CardType.DISCOVER;
        } else if (four == 2014 || four == 2149) {
            return CardType.ENROUTE;
        } else if ((three >= 300 && three <= 305) || two == 36 || two == 38) {
            return CardType.DINERS;
        } else if (two == 35) {
            return CardType.JCB;
        }
        return CardType.UNKNOWN;
    }
}
