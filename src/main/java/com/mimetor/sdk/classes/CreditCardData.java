package com.mimetor.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.mimetor.sdk.types.CardType;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>An object representation for all credit card data collected from a terminal transaction.</p>
 */
public class CreditCardData implements Parcelable {

    /**
     * Account card type.
     */
    private CardType cardType = CardType.UNKNOWN;

    /**
     * The account number.
     */
    private String cardNumber = "";

    /**
     * The account expiration.
     */
    private String expiration = "";

    /**
     * The card verification code.
     */
    private String cvv = "";

    /**
     * The billing ZIP code.
     */
    private String billingZip = "";

    /**
     * The billing name associated with the card.
     */
    private String billingName = "";

    /**
     * If the card was swiped.
     */
    private boolean swiped = false;

    /**
     * Unparsed track data.
     */
    private String track = "";

    /**
     * Card swipe entry mode.
     */
    private String entryMode = "";

    /**
     * Billing address line.
     */
    private String addressLine = "";

    /**
     * EMV Data
     */
    private String emvData = "";

    /**
     * Card holder name (not written to the parcel).
     */
    private String cardholderName;

    /**
     * EBO Pin Block value
     */
    private String pin = "";

    /**
     * PIN Key serial number
     */
    private String pinKsn = "";

    /**
     * Aggregate counter value of DUKPTs KSN
     */
    private int pinSequence = 0;

    /**
     * The encrypted flag and encryptedTrack are the last two values in the parcel, in this order.
     */
    private boolean encrypted = false;

    private String encryptedTrack = "";

    /**
     * Evaluates date (on client) and compares it with try expiration value.
     *
     * @param expiration MMYY expiration date to compare with current date.
     * @return Whether or not the input date is after the current date.
     */
    public static final boolean isValidExpiration(String expiration) {
        // A null expiration throws, while a badly formatted one returns false.
        if (expiration == null) {
            throw new NullPointerException("Trying to validate a null card expiration!");
        }
        // Exactly four digits, MMYY. Input such as "12/25" or "1225 " does not match and is
        // invalid.
        Pattern p = Pattern.compile("^(\\d{2})(\\d{2})$");
        Matcher m = p.matcher(expiration);

        if (!m.find()) {
            return false;
        }
        int month = Integer.parseInt(m.group(1));
        int year = Integer.parseInt(m.group(2));
        if (month > 12) {
            return false;
        }
        Calendar cal = Calendar.getInstance();
        // Compares two-digit years. In March 2025, currentYear is 25 and currentMonth is 3,
        // because Calendar.MONTH is zero-based, hence the +1.
        int currentYear = cal.get(Calendar.YEAR) - 2000;
        int currentMonth = cal.get(Calendar.MONTH) + 1;
        if (year > currentYear) {
            return true;
        }
        // A card stays valid through its expiration month. In March 2025, "0325" passes and "0225"
        // does not.
        return ((year == currentYear) && (month >= currentMonth));
    }

    /**
     * Checks the checksum on a credit card number to make sure it is valid.
     *
     * @param ccNumber The input string.
     * @return Whether or not the input string is a valid credit card number.
     */
    public static final boolean isValidCardNumber(String ccNumber) {
        // A null number throws, while a badly formatted one returns false.
        if (ccNumber == null) {
            throw new NullPointerException("Trying to validate a null card number!");
        }
        // 13 to 16 digits only. Spaces, dashes or any other characters make the number invalid.
        Pattern p2 = Pattern.compile("^\\d{13}\\d{0,3}$");
        Matcher m2 = p2.matcher(ccNumber);

        if (!m2.find()) {
            return false;
        }

        int length = ccNumber.length();
        // This is the Luhn check. Starting from the rightmost digit, the multiplier alternates 1,
        // 2, 1, 2, so the last digit is never doubled.
        int multiplier = 0;
        int checksum = 0;
        for (int i = (length - 1); i >= 0; i--) {
            multiplier = (multiplier == 1) ? 2 : 1;
            int calc = (Integer.parseInt(ccNumber.substring(i, i + 1)) * multiplier);
            // A doubled digit above 9 is reduced by 9, which equals the sum of its digits. For
            // example, 7 * 2 = 14 becomes 5.
            if (calc > 9) {
                calc = (calc - 9);
            }
            checksum += calc;
        }
        // Example: "4111111111111111" sums to 8 + 8 + 14 = 30, so it passes.
        return ((checksum % 10) == 0);
    }

    /** Required default constructor.  */
    public CreditCardData() {
        // cardholderName is the only field without an initialiser at its declaration.
        this.cardholderName = "";
        return;
    }

    /** Property getter. */
    public final String getCardNumber() {
        return this.cardNumber;
    }

    /**
     * Property setter.
     *
     * @see #isValidCardNumber(String)
     */
    public final void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    /** Property getter. */
    public final String getExpiration() {
        return this.expiration;
    }

    /**
     * Property setter.
     *
     * @see #isValidExpiration(String)
     */
    public final void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    /** Property getter. */
    public final String getCvv() {
        return this.cvv;
    }

    /** Property setter. */
    public final void setCvv(String cvv) {
        this.cvv = cvv;
    }

    /** Property getter. */
    public final String getBillingName() {
        return this.billingName;
    }

    /** Property setter. */
    public final void setBillingName(String billingName) {
        this.billingName = billingName;
    }

    /** Property getter. */
    public final String getBillingZip() {
        return this.billingZip;
    }

    /** Property setter. */
    public final void setBillingZip(String billingZip) {
        this.billingZip = billingZip;
    }

    /** Property getter. */
    public final boolean isSwiped() {
        return this.swiped;
    }

    /** Property getter. */
    public final String getTrack() {
        return this.track;
    }

    /** Property getter. */
    public final String getAddressLine() { return addressLine; }

    public final void setAddressLine(String addressLine) { this.addressLine = addressLine; }

    /** Property getter. */
    public final String getCardholderName() { return cardholderName; }


    /** Parcelable methods for marshalling. */
    CreditCardData(Parcel in) {
        // Reads must follow writeToParcel value for value, because a Parcel carries no field
        // names. cardholderName is not in the parcel, so it stays null here.
        this.cardNumber = in.readString();
        this.expiration = in.readString();
        this.cvv = in.readString();
        this.billingZip = in.readString();
        this.billingName = in.readString();
        this.track = in.readString();
        this.addressLine = in.readString();
        // Booleans travel as one byte. 1 means true and any other value means false.
        this.swiped = (in.readByte() == (byte) 1);
        // cardType goes through Java serialization, and the cast expects the writer to have sent a
        // CardType.
        this.cardType = (CardType) in.readSerializable();
        this.entryMode = in.readString();
        this.emvData = in.readString();
        this.pin = in.readString();
        this.pinKsn = in.readString();
        this.pinSequence = in.readInt();
        this.encrypted = in.readByte() == (byte) 1;
        this.encryptedTrack = in.readString();
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format read by CreditCardData(Parcel). Change both methods
        // together.
        dest.writeString(this.cardNumber);
        dest.writeString(this.expiration);
        dest.writeString(this.cvv);
        dest.writeString(this.billingZip);
        dest.writeString(this.billingName);
        dest.writeString(this.track);
        dest.writeString(this.addressLine);
        dest.writeByte((byte)(this.swiped ? 1 : 0));
        dest.writeSerializable(this.cardType);
        dest.writeString(this.entryMode);
        dest.writeString(this.emvData);
        dest.writeString(this.pin);
        dest.writeString(this.pinKsn);
        dest.writeInt(this.pinSequence);
        dest.writeByte((byte)(this.encrypted ? 1 : 0));
        dest.writeString(this.encryptedTrack);
    }
    /** Parcelable creator, for marshalling. */
    public static final Parcelable.Creator CREATOR = new CreditCardDataCreator();
}
