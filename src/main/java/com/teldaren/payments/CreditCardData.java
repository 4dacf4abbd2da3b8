package com.teldaren.payments;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for one card entry as the user typed it. Every value is a String, and any of
 * them may be null.
 */
public class CreditCardData implements Parcelable {
    /**
     * Package-private so CreditCardCreator can fill the fields directly while reading a Parcel.
     */
    String cardholderName;
    String cardNumber;
    String cvv;
    String expirationMonth;
    String expirationYear;
    String street;
    String zipCode;
    /**
     * The two reserved fields have no accessors; they are only carried through writeToParcel and
     * createFromParcel.
     */
    String reservedField;
    String reservedFieldTwo;

    /**
     * Get the cardholder name.
     */
    public final String getCardholderName() {
        return cardholderName;
    }

    /**
     * Set the cardholder name.
     */
    public final void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    /**
     * Get the credit card number.
     */
    public final String getCardNumber() {
        return cardNumber;
    }

    /**
     * Set the credit card number.
     */
    public final void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    /**
     * Get the CVV value.
     */
    public final String getCvv() {
        return cvv;
    }

    /**
     * Set the CVV value.
     */
    public final void setCvv(String cvv) {
        this.cvv = cvv;
    }

    /**
     * Get expiration month.
     */
    public final String getExpirationMonth() {
        return expirationMonth;
    }

    /**
     * Set expiration month.
     */
    public final void setExpirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable
     * object.
     *
     * @return a bitmask indicating the set of special object types marshalled
     * by the Parcelable.
     */
    @Override
    public int describeContents() {
        // Only Strings are written, so there are no file descriptors to report.
        return 0;
    }

    /**
     * Get the expiration year.
     */
    public final String getExpirationYear() {
        return expirationYear;
    }

    /**
     * Set the expiration year.
     */
    public final void setExpirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
    }

    /**
     * Get the street address.
     */
    public final String getStreet() {
        return street;
    }

    /**
     * Set the street address.
     */
    public final void setStreet(String street) {
        this.street = street;
    }

    /**
     * Get the zip code.
     */
    public final String getZipCode() {
        return zipCode;
    }

    /**
     * Set the zip code.
     */
    public final void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match CreditCardCreator.createFromParcel exactly. Fields are read by
        // position, so a swap here shifts every later field.
        dest.writeString(cardholderName);
        dest.writeString(cardNumber);
        dest.writeString(cvv);
        dest.writeString(expirationMonth);
        dest.writeString(expirationYear);
        dest.writeString(reservedField);
        dest.writeString(reservedFieldTwo);
        dest.writeString(street);
        dest.writeString(zipCode);
    }

    /**
     * {@link Parcelable.Creator} instance for CreditCardData instances.
     */
    public static final Parcelable.Creator CREATOR = new CreditCardCreator();
}
