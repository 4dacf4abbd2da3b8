package com.mimetor.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>A receipt object can be used to send a receipt after a transaction has been performed.</p>
 */
public final class Receipt implements Parcelable, Comparable {

    /**
     * Record id.
     */
    private long id = 0;

    /**
     * Identifier used to signify a unique receipt.
     */
    private String receiptNumber = "";

    /**
     * The type of receipt to use.
     *
     * @see com.mimetor.sdk.classes.ReceiptDelivery
     */
    private ReceiptDelivery receiptType = null;

    /**
     * The name of the merchant to use.
     */
    private String merchantName = "";

    /**
     * The date of the receipt.
     */
    private String date = "";

    /**
     * The format the receipt should be sent in.
     *
     * @see com.mimetor.sdk.classes.ReceiptFormat
     */
    private ReceiptFormat receiptStatus = null;

    /**
     * The footer to display on the receipt.
     */
    private String footer = "";

    /**
     * The header displayed on the receipt.
     */
    private String header = "";

    /**
     * Required default constructor.
     */
    public Receipt() { }

    @Override
    public final int compareTo(Object another) {
        // Receipts are ordered by comparing receiptNumber as text, so "10" sorts before "9".
        // Passing an object that is not a Receipt throws ClassCastException.
        Receipt other = (Receipt) another;
        return this.receiptNumber.compareTo(other.receiptNumber);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.id);
        out.writeString(this.receiptNumber);
        // receiptType and receiptStatus default to null and travel through Java serialization.
        out.writeSerializable(this.receiptType);
        out.writeString(this.merchantName);
        out.writeString(this.date);
        out.writeSerializable(this.receiptStatus);
        out.writeString(this.footer);
        out.writeString(this.header);
    }
    /**
     * Reads must follow writeToParcel value for value: id, number, type, merchant, date, format,
     * footer, header.
     */
    Receipt(Parcel in) {
        this.id = in.readLong();
        this.receiptNumber = in.readString();
        this.receiptType = (ReceiptDelivery) in.readSerializable();
        this.merchantName = in.readString();
        this.date = in.readString();
        this.receiptStatus = (ReceiptFormat) in.readSerializable();
        this.footer = in.readString();
        this.header = in.readString();
    }
    public static final Parcelable.Creator CREATOR = new ReceiptCreator();
}   // Receipt
