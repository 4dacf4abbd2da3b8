package com.mimetor.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <p>Transaction objects represent data from transactions that
 * have been performed on the gateway.</p>
 */
public class Transaction implements Parcelable {

    /**
     * The written representation of this transactions unique identifier.
     */
    private String transactionId = "";

    /**
     * The result of the transaction.
     */
    private TransactionResponse response = null;

    /**
     * The order id on the transaction.
     */
    private String orderId = "";

    /**
     * The check trace of the transaction.
     */
    private CheckTrace checkTrace = null;

    /**
     * The date and time the transaction occurred.
     */
    private Date date = null;

    /**
     * The invoice number associated with the transaction.
     */
    private String invoice = "";

    /**
     * The card data used for the transaction.
     */
    private CreditCardData creditCard = null;

    /**
     * The check data used for the transaction.
     */
    private CheckData checkData = null;

    /**
     * The terminal ID the transaciton was performed from.
     */
    private String terminalId = "";

    /**
     * The auth code associated with the transaction.
     */
    private String authCode = "";

    /**
     * The PO number on the transaction (relevant for ACH).
     */
    private String poNumber = "";

    /**
     * The reference number on the transaction.
     */
    private String reference = "";

    /**
     * The value of memo field on the transaction (relevant for check only).
     */
    private String memo = "";

    /**
     * The billing address associated with the transaction.
     */
    private Address billingAddress = null;

    /**
     * The shipping address associated with the transaction.
     */
    private Address shippingAddress = null;

    /**
     * The additional fields attached to the transaction.
     *
     * @see com.mimetor.sdk.classes.FieldValue
     */
    private List fieldValues = null; //<FieldValue>

    /**
     * The list of line items on the transaction.
     *
     * @see com.mimetor.sdk.classes.LineItem
     */
    private List lineItems = null; //<LineItem>

    /**
     * The sales person associated with the transaction.
     */
    private String salesPerson = "";

    /**
     * The department field associated with the transaction.
     */
    private String department = "";

    /**
     * The comments associated with the transaction.
     */
    private String comments = "";

    /**
     * The ticket number associated with the transaction.
     */
    private String ticketNumber = "";

    /**
     * The transaction key.
     */
    private String transactionKey = "";

    /**
     * The written value that defines the current status of the transaction.
     */
    private String status = "";

    /**
     * The status message associated with the transaction.
     */
    private String statusMessage = "";

    /**
     * The source of the transaction.
     */
    private String source = "";

    /**
     * Whether or not this was a recurring transaction.
     */
    private boolean recurring = false;

    /**
     * The amount on the transaction.
     *
     * @see com.mimetor.sdk.classes.CurrencyAmount
     */
    private CurrencyAmount amount = null;

    /**
     * The ISO code of the currency used.
     */
    private String currency = "";

    /**
     * The amount of tip included in the amount.
     */
    private CurrencyAmount tipAmount = null;

    /**
     * The amount of tax included in the amount.
     */
    private CurrencyAmount taxAmount = null;

    /**
     * If partial approvals were enabled.
     */
    private boolean partialApproval = false;

    /**
     * The balance on the transaction.
     */
    private CurrencyAmount balance = null;

    /**
     * The amount of surcharge on the transaction.
     */
    private CurrencyAmount surcharge = null;

    /** Default constructor. */
    public Transaction() {
        // The default leaves the response, date, nested objects, lists and amounts null. Only the
        // text fields start empty.
        return;
    }

    /** Marshalling methods.  */
    Transaction(Parcel in) {
        // Reads must follow writeToParcel value for value. Each field comes back from the position
        // it was written at.
        this.transactionId = in.readString();
        // Each nested object is read with its own class's loader so that it can be instantiated.
        this.response = in.readParcelable(TransactionResponse.class.getClassLoader());
        this.orderId = in.readString();
        this.checkTrace = in.readParcelable(CheckTrace.class.getClassLoader());
        // The date travels as epoch milliseconds, so it is never null after reading.
        this.date = new Date(in.readLong());
        this.invoice = in.readString();
        this.creditCard = in.readParcelable(CreditCardData.class.getClassLoader());
        this.checkData = in.readParcelable(CheckData.class.getClassLoader());
        this.terminalId = in.readString();
        this.authCode = in.readString();
        this.poNumber = in.readString();
        this.reference = in.readString();
        this.memo = in.readString();
        this.billingAddress = in.readParcelable(Address.class.getClassLoader());
        this.shippingAddress = in.readParcelable(Address.class.getClassLoader());
        // Each list is created fresh before readTypedList fills it, so both lists are non-null
        // after reading even though they default to null.
        this.fieldValues = new ArrayList<FieldValue>();
        in.readTypedList(this.fieldValues, FieldValue.CREATOR);
        this.lineItems = new ArrayList<LineItem>();
        in.readTypedList(this.lineItems, LineItem.CREATOR);
        this.salesPerson = in.readString();
        this.department = in.readString();
        this.comments = in.readString();
        this.ticketNumber = in.readString();
        this.transactionKey = in.readString();
        this.status = in.readString();
        this.statusMessage = in.readString();
        this.source = in.readString();
        // Booleans travel as one byte. 1 means true and any other value means false.
        this.recurring = (in.readByte() == (byte) 1);
        this.amount = in.readParcelable(CurrencyAmount.class.getClassLoader());
        // The currency code sits between amount and tipAmount on both sides of the parcel.
        this.currency = in.readString();
        this.tipAmount = in.readParcelable(CurrencyAmount.class.getClassLoader());
        this.taxAmount = in.readParcelable(CurrencyAmount.class.getClassLoader());
        this.partialApproval = (in.readByte() == (byte) 1);
        this.balance = in.readParcelable(CurrencyAmount.class.getClassLoader());
        this.surcharge = in.readParcelable(CurrencyAmount.class.getClassLoader());
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order is the wire format read by Transaction(Parcel). Change both methods together.
        out.writeString(this.transactionId);
        out.writeParcelable(this.response, flags);
        out.writeString(this.orderId);
        out.writeParcelable(this.checkTrace, flags);
        // date is dereferenced here, so it must be set before the transaction is parcelled.
        out.writeLong(this.date.getTime());
        out.writeString(this.invoice);
        out.writeParcelable(this.creditCard, flags);
        out.writeParcelable(this.checkData, flags);
        out.writeString(this.terminalId);
        out.writeString(this.authCode);
        out.writeString(this.poNumber);
        out.writeString(this.reference);
        out.writeString(this.memo);
        out.writeParcelable(this.billingAddress, flags);
        out.writeParcelable(this.shippingAddress, flags);
        // fieldValues must hold only FieldValue objects and lineItems only LineItem objects, to
        // match the creators used when reading.
        out.writeTypedList(this.fieldValues);
        out.writeTypedList(this.lineItems);
        out.writeString(this.salesPerson);
        out.writeString(this.department);
        out.writeString(this.comments);
        out.writeString(this.ticketNumber);
        out.writeString(this.transactionKey);
        out.writeString(this.status);
        out.writeString(this.statusMessage);
        out.writeString(this.source);
        out.writeByte((byte) (this.recurring ? 1 : 0));
        out.writeParcelable(this.amount, flags);
        out.writeString(this.currency);
        out.writeParcelable(this.tipAmount, flags);
        out.writeParcelable(this.taxAmount, flags);
        // partialApproval travels as a byte between taxAmount and balance, matching the read
        // order.
        out.writeByte((byte) (this.partialApproval ? 1 : 0));
        out.writeParcelable(this.balance, flags);
        out.writeParcelable(this.surcharge, flags);
    }
    public static final Parcelable.Creator CREATOR = new TransactionCreator();
}
