/*
 * Holds the details of a payment request, such as its type, order and description text, card or
 * check data, addresses, line items and money amounts, and carries them between Android components
 * as a Parcelable. The no-argument constructor fills in starting values, and setters then change a
 * subset of the fields. writeToParcel and the package-private Parcel constructor form a pair that
 * must agree on which fields travel, in what order and with which Parcel call.
 * TransactionRequestCreator, exposed through CREATOR, calls that constructor when Android unpacks
 * the object.
 */
package com.mimetor.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.mimetor.sdk.types.TransactionType;

import java.util.ArrayList;
import java.util.List;

/**
 * TransactionRequest is used to Process Transactions
 */
public class TransactionRequest implements Parcelable {

    /**
     * Transaction Type
     */
    private TransactionType type;
    public final TransactionType getType() {
        return type;
    }

    /**
     * Merchants Order ID
     */
    private String orderId;
    public final String getOrderId() {
        return orderId;
    }

    /**
     * Transaction Description
     */
    private String description;
    public final String getDescription() {
        return description;
    }
    public final void setDescription(String description) {
        this.description = description;
    }

    /**
     * Card details for a card transaction; the default constructor leaves this null, and
     * writeParcelable then records a null marker that the Parcel constructor reads back as null.
     */
    private CreditCardData creditCard;
    public final CreditCardData getCreditCard() {
        return creditCard;
    }
    public final void setCreditCard(CreditCardData creditCard) {
        this.creditCard = creditCard;
    }

    /**
     * Check details; like creditCard, this starts null and passes through the parcel as a null
     * marker until it is given a value.
     */
    private CheckData checkData;
    public final CheckData getCheckData() {
        return checkData;
    }

    /**
     * Starts as a new empty Address rather than null, so a default request writes it as a nested
     * Parcelable instead of a null marker.
     */
    private Address billingAddress;
    public final Address getBillingAddress() {
        return billingAddress;
    }
    public final void setBillingAddress(Address billingAddress) {
        this.billingAddress = billingAddress;
    }

    private Address shippingAddress;
    public final Address getShippingAddress() {
        return shippingAddress;
    }

    private String notes;
    public final String getNotes() {
        return notes;
    }

    private String invoice;
    public final String getInvoice() {
        return invoice;
    }

    /**
     * Raw List whose entries should be LineItem objects, because the Parcel constructor rebuilds
     * every entry with LineItem.CREATOR whatever class wrote it.
     */
    private List lineItems;
    public final List getLineItems() {
        return lineItems;
    }
    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * show up in this request.
     */
    public final void setLineItems(List lineItems) {
        this.lineItems = lineItems;
    }

    /**
     * The subtotal, tax and shipping amounts start as new CurrencyAmount objects and are parcelled
     * as nested Parcelables in that order, after the line items.
     */
    private CurrencyAmount subtotal;
    public final CurrencyAmount getSubtotal() {
        return subtotal;
    }
    public final void setSubtotal(CurrencyAmount subtotal) {
        this.subtotal = subtotal;
    }

    private CurrencyAmount tax;
    public final CurrencyAmount getTax() {
        return tax;
    }
    public final void setTax(CurrencyAmount tax) {
        this.tax = tax;
    }

    private CurrencyAmount shipping;
    public final CurrencyAmount getShipping() {
        return shipping;
    }

    private CurrencyAmount tip;
    public final CurrencyAmount getTip() {
        return tip;
    }
    public final void setTip(CurrencyAmount tip) {
        this.tip = tip;
    }

    private CurrencyAmount discount;
    public final CurrencyAmount getDiscount() {
        return discount;
    }

    private String memo;
    public final String getMemo() {
        return memo;
    }
    public final void setMemo(String memo) {
        this.memo = memo;
    }

    private String comments;
    public final String getComments() {
        return comments;
    }
    public final void setComments(String comments) {
        this.comments = comments;
    }

    private String signature;
    public final String getSignature() {
        return signature;
    }

    private String terminalId;
    public final String getTerminalId() {
        return terminalId;
    }
    public final void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    private String merchantNote;
    public final String getMerchantNote() {
        return merchantNote;
    }
    public final void setMerchantNote(String merchantNote) {
        this.merchantNote = merchantNote;
    }

    private String authCode;
    public final String getAuthCode() {
        return authCode;
    }

    private String transactionKey;
    public final String getTransactionKey() {
        return transactionKey;
    }



    /**
     * Gives every field that writeToParcel writes a non-null starting value except creditCard and
     * checkData. The type defaults to a CC_SALE.
     */
    public TransactionRequest() {
        type=TransactionType.CC_SALE;
        orderId = "";
        description = "";
        creditCard = null;
        checkData = null;
        billingAddress = new Address();
        shippingAddress = new Address();
        notes = "";
        invoice = "";
        lineItems = new ArrayList();
        subtotal = new CurrencyAmount();
        tax = new CurrencyAmount();
        shipping = new CurrencyAmount();
        memo = "";
        comments = "";
        signature = "";
        terminalId = "";
        merchantNote = "";
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. A Parcel stores no field names,
     * so reading out of order would assign one field's bytes to another and shift everything after
     * it.
     */
    TransactionRequest(Parcel r){
        // The type was written with writeSerializable, so it comes back as a Serializable and
        // needs this cast.
        type = (TransactionType)r.readSerializable();
        orderId = r.readString();
        description = r.readString();
        // Each nested Parcelable is read with its own class's loader, so Android can resolve the
        // class name stored in the parcel.
        creditCard = r.readParcelable(CreditCardData.class.getClassLoader());
        checkData = r.readParcelable(CheckData.class.getClassLoader());
        billingAddress = r.readParcelable(Address.class.getClassLoader());
        shippingAddress = r.readParcelable(Address.class.getClassLoader());
        invoice = r.readString();
        // readTypedList fills an existing list rather than returning one, so a fresh ArrayList is
        // created first and then filled with LineItem objects built by LineItem.CREATOR.
        lineItems = new ArrayList();
        r.readTypedList(lineItems, LineItem.CREATOR);
        subtotal = r.readParcelable(CurrencyAmount.class.getClassLoader());
        tax = r.readParcelable(CurrencyAmount.class.getClassLoader());
        shipping = r.readParcelable(CurrencyAmount.class.getClassLoader());
        memo = r.readString();
        comments = r.readString();
        signature = r.readString();
        terminalId = r.readString();
        merchantNote = r.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the flattened form holds no special objects such as file descriptors.
        return 0;
    }

    /**
     * Writes the transported fields in the fixed sequence that the Parcel constructor mirrors,
     * passing flags on to each nested Parcelable. Adding a field means adding it at the same
     * position on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(type);
        dest.writeString(orderId);
        dest.writeString(description);
        dest.writeParcelable(creditCard,flags);
        dest.writeParcelable(checkData,flags);
        dest.writeParcelable(billingAddress,flags);
        dest.writeParcelable(shippingAddress,flags);
        dest.writeString(invoice);
        // writeTypedList writes the element count and then each element's own writeToParcel
        // output, which readTypedList consumes in the same way.
        dest.writeTypedList(lineItems);
        dest.writeParcelable(subtotal,flags);
        dest.writeParcelable(tax,flags);
        dest.writeParcelable(shipping,flags);
        dest.writeString(memo);
        dest.writeString(comments);
        dest.writeString(signature);
        dest.writeString(terminalId);
        dest.writeString(merchantNote);
    }

    /**
     * Android looks up this public static field by name when unparcelling; its creator calls the
     * Parcel constructor above.
     */
    public static final Creator CREATOR = new TransactionRequestCreator();
}
