/*
 * Holds the outcome of a processed transaction, such as identifiers, a result code, several text
 * messages, receipt text and HTML, card and amount details and an approved flag, and moves it
 * between Android components as a Parcelable. Most fields are filled through setters after the
 * default constructor sets zeros, false, empty strings and new CurrencyAmount objects.
 * writeToParcel and the package-private Parcel constructor must keep the same field order and the
 * same Parcel call for each field. TransactionResponseCreator, reached through CREATOR, invokes
 * that constructor during unparcelling.
 */
package com.mimetor.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * TransactionResponse for Processing Transactions
 */
public class TransactionResponse implements Parcelable {

    /**
     * Transaction ID
     */
    private long transactionId;
    public final long getTransactionId() {
        return transactionId;
    }
    public final void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Batch Number
     */
    private long batchNumber;
    public final void setBatchNumber(long batchNumber) {
        this.batchNumber = batchNumber;
    }

    /**
     * Result Code
     */
    private int resultCode;
    public final void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    private String refNumber;
    public final String getRefNumber() {
        return refNumber;
    }
    public final void setRefNumber(String refNumber) {
        this.refNumber = refNumber;
    }

    private String avsResult;
    public final void setAvsResult(String avsResult) {
        this.avsResult = avsResult;
    }

    private String cvvResult;
    public final String getCvvResult() {
        return cvvResult;
    }
    public final void setCvvResult(String cvvResult) {
        this.cvvResult = cvvResult;
    }

    private String authMessage;
    public final String getAuthMessage() {
        return authMessage;
    }
    public final void setAuthMessage(String authMessage) {
        this.authMessage = authMessage;
    }

    private String responseText;
    public final String getResponseText() {
        return responseText;
    }
    public final void setResponseText(String responseText) {
        this.responseText = responseText;
    }

    private String errorText;
    public final String getErrorText() {
        return errorText;
    }
    public final void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    private String approvalText;
    public final void setApprovalText(String approvalText) {
        this.approvalText = approvalText;
    }
    /**
     * Retry Count
     */
    private int retryCount;
    public final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Total Count
     */
    private int totalCount;
    public final void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
    /**
     * Customer Reference
     */
    private String customerRef;
    public final String getCustomerRef() {
        return customerRef;
    }
    public final void setCustomerRef(String customerRef) {
        this.customerRef = customerRef;
    }
    /**
     * Receipt Text
     */
    private String receiptText;

    /**
     * Receipt HTML
     */
    private String receiptHtml;
    /**
     * Card Type
     */
    private String cardType;
    public final void setCardType(String cardType) {
        this.cardType = cardType;
    }
    /**
     * Approved
     */
    private boolean approved;
    public final void setApproved(boolean approved) {
        this.approved = approved;
    }
    /**
     * Balance
     */
    private CurrencyAmount balance;
    /**
     * Stores the reference passed in; if it is null, writeToParcel records a null marker and the
     * Parcel constructor reads back null.
     */
    public final void setBalance(CurrencyAmount balance) {
        this.balance = balance;
    }
    private String maskedAccount;
    public final void setMaskedAccount(String maskedAccount) {
        this.maskedAccount = maskedAccount;
    }
    /**
     * Authorized Amount
     */
    private CurrencyAmount authorizedAmount;
    public final void setAuthorizedAmount(CurrencyAmount authorizedAmount) {
        this.authorizedAmount = authorizedAmount;
    }

    /**
     * These two have no accessors in this class; they start as empty strings and are otherwise
     * only copied through the parcel.
     */
    private String gatewayReference;
    private String gatewayStatus;

    /**
     * Unlike balance and authorizedAmount, this is left null by the default constructor, so until
     * the setter runs it is parcelled as a null marker and read back as null.
     */
    private CurrencyAmount refundableAmount;
    public final void setRefundableAmount(CurrencyAmount amount) {
        refundableAmount = amount;
    }

    /**
     * Sets zero counts and ids, false, empty strings and fresh CurrencyAmount objects, so the text
     * getters return "" rather than null before any setter runs.
     */
    public TransactionResponse() {
        transactionId = 0;
        batchNumber = 0;
        resultCode = 0;
        refNumber = "";
        avsResult = "";
        cvvResult = "";
        authMessage = "";
        responseText = "";
        errorText = "";
        approvalText = "";
        retryCount = 0;
        totalCount = 0;
        customerRef = "";
        receiptText = "";
        receiptHtml = "";
        cardType = "";
        approved = false;
        balance = new CurrencyAmount();
        maskedAccount = "";
        authorizedAmount = new CurrencyAmount();
        gatewayReference = "";
        gatewayStatus = "";
    }

    /**
     * Reads in the same order that writeToParcel writes. responseText comes before authMessage
     * here, unlike their declaration order, and both methods must keep that order.
     */
    TransactionResponse(Parcel r){
        // Ids are read with readLong and counts with readInt, matching the fixed-width writes;
        // mixing the widths would misalign every later field.
        transactionId = r.readLong();
        batchNumber = r.readLong();
        resultCode = r.readInt();
        refNumber = r.readString();
        avsResult = r.readString();
        cvvResult = r.readString();
        responseText = r.readString();
        authMessage = r.readString();
        errorText = r.readString();
        approvalText = r.readString();
        retryCount = r.readInt();
        totalCount = r.readInt();
        customerRef = r.readString();
        receiptText = r.readString();
        receiptHtml = r.readString();
        cardType = r.readString();
        // approved travels as one byte: 1 reads as true, and any other value, including 0, reads
        // as false.
        approved = r.readByte() == 1;
        // Nested amounts are read with the CurrencyAmount class loader, so Android can resolve the
        // class name stored in the parcel.
        balance = r.readParcelable(CurrencyAmount.class.getClassLoader());
        maskedAccount = r.readString();
        authorizedAmount = r.readParcelable(CurrencyAmount.class.getClassLoader());
        gatewayReference = r.readString();
        gatewayStatus = r.readString();
        refundableAmount = r.readParcelable(CurrencyAmount.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Zero means the flattened form holds no special objects such as file descriptors.
        return 0;
    }

    /**
     * Writes primitives with fixed-width calls, strings with writeString and nested amounts as
     * Parcelables with the caller's flags passed on; this sequence is the contract with the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(transactionId);
        dest.writeLong(batchNumber);
        dest.writeInt(resultCode);
        dest.writeString(refNumber);
        dest.writeString(avsResult);
        dest.writeString(cvvResult);
        dest.writeString(responseText);
        dest.writeString(authMessage);
        dest.writeString(errorText);
        dest.writeString(approvalText);
        dest.writeInt(retryCount);
        dest.writeInt(totalCount);
        dest.writeString(customerRef);
        dest.writeString(receiptText);
        dest.writeString(receiptHtml);
        dest.writeString(cardType);
        // Encodes the boolean as a byte, for example true as 1 and false as 0, which the Parcel
        // constructor decodes by comparing with 1.
        dest.writeByte((byte)(approved ? 1: 0));
        dest.writeParcelable(balance,flags);
        dest.writeString(maskedAccount);
        dest.writeParcelable(authorizedAmount,flags);
        dest.writeString(gatewayReference);
        dest.writeString(gatewayStatus);
        dest.writeParcelable(refundableAmount,flags);
    }

    /**
     * Android looks up this public static field by name when unparcelling; its creator calls the
     * Parcel constructor above.
     */
    public static final Creator CREATOR = new TransactionResponseCreator();
}
