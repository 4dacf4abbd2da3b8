package com.mimetor.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>A transaction request is a transaction object that is
 * submited to the gateway to perform a financial transaction. Transaction objects
 * are sent to the gateway to perform a particular action by populating
 * simple and complex parameters in the object and using a <i>Service</i>
 * to send the transaction request.</p>
 */
public class CustomerTransactionRequest implements Parcelable {

    /**
     * By default a request is a card sale with all flags false and all text fields empty.
     */
    private TransactionType transactionType = TransactionType.CC_SALE;

    private boolean saveCard = false;

    private String customerCode = "";

    private boolean recurring = false;

    private String orderId = "";

    private String invoiceNumber = "";

    private boolean partialApproval = false;

    private String salesPerson = "";

    private String terminalId = "";

    private List fieldValues = new ArrayList<>();

    private boolean taxExempt = false;

    private String department = "";

    private String comments = "";

    private List lineItems = new ArrayList<>();

    private String memo = "";

    private String poNumber = "";

    private String reference = "";

    private String ticketNumber = "";

    private String source = "";

    private String clerkId = "";

    private String shipToCode = "";

    private String authCode = "";

    private boolean surchargeApplied = false;

    /**
     * Every amount defaults to zero with scale 2.
     */
    private CurrencyAmount amount = new CurrencyAmount();

    private CurrencyAmount tipAmount = new CurrencyAmount();

    private CurrencyAmount taxAmount = new CurrencyAmount();

    private CurrencyAmount discountAmount = new CurrencyAmount();

    private CurrencyAmount shippingAmount = new CurrencyAmount();


    /** Required default constructor. */
    public CustomerTransactionRequest() { }

    /** Parcelable marshalling methods. */
    CustomerTransactionRequest(Parcel in) {
        // Reads must follow writeToParcel value for value. authCode comes after ticketNumber and
        // before source on both sides, not in declaration order.
        this.transactionType = (TransactionType) in.readSerializable();
        // Booleans travel as one byte. 1 means true and any other value means false.
        this.saveCard = (in.readByte() == (byte) 1);
        this.customerCode = in.readString();
        this.recurring = (in.readByte() == (byte) 1);
        this.orderId = in.readString();
        this.invoiceNumber = in.readString();
        this.partialApproval = (in.readByte() == (byte) 1);
        this.salesPerson = in.readString();
        this.terminalId = in.readString();
        // Each list is created fresh before readTypedList fills it, so both lists are non-null
        // after reading.
        this.fieldValues = new ArrayList<FieldValue>();
        in.readTypedList(this.fieldValues, FieldValue.CREATOR);
        this.taxExempt = (in.readByte() == (byte) 1);
        this.department = in.readString();
        this.comments = in.readString();
        this.lineItems = new ArrayList<LineItem>();
        in.readTypedList(this.lineItems, LineItem.CREATOR);
        this.memo = in.readString();
        this.poNumber = in.readString();
        this.reference = in.readString();
        this.ticketNumber = in.readString();
        this.authCode = in.readString();
        this.source = in.readString();
        this.clerkId = in.readString();
        this.shipToCode = in.readString();
        this.surchargeApplied = (in.readByte() == (byte) 1);
        // Each amount is a nested Parcelable, read back with CurrencyAmount's class loader.
        this.amount = in.readParcelable(CurrencyAmount.class.getClassLoader());
        this.tipAmount = in.readParcelable(CurrencyAmount.class.getClassLoader());
        this.taxAmount = in.readParcelable(CurrencyAmount.class.getClassLoader());
        this.discountAmount = in.readParcelable(CurrencyAmount.class.getClassLoader());
        this.shippingAmount = in.readParcelable(CurrencyAmount.class.getClassLoader());
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order is the wire format. A new field must be added at the same position here and
        // in the Parcel constructor.
        out.writeSerializable(this.transactionType);
        out.writeByte((byte) (this.saveCard ? 1 : 0));
        out.writeString(this.customerCode);
        out.writeByte((byte) (this.recurring ? 1 : 0));
        out.writeString(this.orderId);
        out.writeString(this.invoiceNumber);
        out.writeByte((byte) (this.partialApproval ? 1 : 0));
        out.writeString(this.salesPerson);
        out.writeString(this.terminalId);
        // fieldValues must hold only FieldValue objects and lineItems only LineItem objects, to
        // match the creators used when reading.
        out.writeTypedList(this.fieldValues);
        out.writeByte((byte) (this.taxExempt ? 1 : 0));
        out.writeString(this.department);
        out.writeString(this.comments);
        out.writeTypedList(this.lineItems);
        out.writeString(this.memo);
        out.writeString(this.poNumber);
        out.writeString(this.reference);
        out.writeString(this.ticketNumber);
        out.writeString(this.authCode);
        out.writeString(this.source);
        out.writeString(this.clerkId);
        out.writeString(this.shipToCode);
        out.writeByte((byte) (this.surchargeApplied ? 1 : 0));
        // The five amounts are written in the same order they are read: amount, tip, tax,
        // discount, shipping.
        out.writeParcelable(this.amount, flags);
        out.writeParcelable(this.tipAmount, flags);
        out.writeParcelable(this.taxAmount, flags);
        out.writeParcelable(this.discountAmount, flags);
        out.writeParcelable(this.shippingAmount, flags);
    }
    public static final Parcelable.Creator CREATOR = new CustomerTransactionRequestCreator();
}
