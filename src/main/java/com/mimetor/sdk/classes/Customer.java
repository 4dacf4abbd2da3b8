package com.mimetor.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <p>A customer object that represents a person with an account to
 * transact.</p>
 */
public final class Customer implements Parcelable {

    /**
     * The billing address of the customer.
     */
    private Address billingAddress = new Address();

    /**
     * A numeric identifier associated with the customer.
     */
    private long customerId = 0;

    /**
     * The account number used to perform a transaction.
     */
    private long accountId = 0;

    /**
     * First name of the customer.
     */
    private String firstName = "";

    /**
     * Last name of the customer.
     */
    private String lastName = "";

    /**
     * Saved payment methods.
     *
     * @see com.mimetor.sdk.classes.PaymentMethod
     */
    private List paymentMethods = new ArrayList<>();

    /**
     * Customer email address.
     */
    private String email = "";

    /**
     * Miscellaneous user-defined field values.
     *
     * @see com.mimetor.sdk.classes.FieldValue
     */
    private List fieldValues = new ArrayList<>();

    /**
     * The date and time the record was created.
     */
    private Date createdDate = new Date();

    /**
     * The date and time this record was modified.
     */
    private Date modifiedDate = new Date();

    /**
     * A company name associated with the customer.
     */
    private String company = "";

    /**
     * Customer phone number.
     */
    private String phone = "";

    /**
     * Notes/comments associated with the customer record.
     */
    private String notes = "";

    /** Required default constructor.  */
    public Customer() { }


    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // This order is the wire format read by Customer(Parcel). Keep both methods in step.
        out.writeParcelable(this.billingAddress, flags);
        out.writeLong(this.customerId);
        out.writeLong(this.accountId);
        out.writeString(this.firstName);
        out.writeString(this.lastName);
        // The list must hold PaymentMethod objects, because the reader rebuilds them with
        // PaymentMethod.CREATOR.
        out.writeTypedList(this.paymentMethods);
        out.writeString(this.email);
        // The list must hold FieldValue objects, because the reader rebuilds them with
        // FieldValue.CREATOR.
        out.writeTypedList(this.fieldValues);
        // Dates travel as epoch milliseconds, so createdDate and modifiedDate must be non-null
        // here.
        out.writeLong(this.createdDate.getTime());
        out.writeLong(this.modifiedDate.getTime());
        out.writeString(this.company);
        out.writeString(this.phone);
        out.writeString(this.notes);
    }

    /** Parcelable constructor used for marshalling. */
    Customer(Parcel in) {
        // Address's class loader lets the nested Parcelable be instantiated.
        this.billingAddress = in.readParcelable(Address.class.getClassLoader());
        this.customerId = in.readLong();
        this.accountId = in.readLong();
        this.firstName = in.readString();
        this.lastName = in.readString();
        // Each list is created fresh so that readTypedList has a non-null list to fill. Both lists
        // are non-null after reading.
        this.paymentMethods = new ArrayList<PaymentMethod>();
        in.readTypedList(this.paymentMethods, PaymentMethod.CREATOR);
        this.email = in.readString();
        this.fieldValues = new ArrayList<FieldValue>();
        in.readTypedList(this.fieldValues, FieldValue.CREATOR);
        // Dates are rebuilt from the epoch milliseconds written by writeToParcel.
        this.createdDate = new Date(in.readLong());
        this.modifiedDate = new Date(in.readLong());
        this.company = in.readString();
        this.phone = in.readString();
        this.notes = in.readString();
    }
    /** Parcelable creator.  */
    public static final Parcelable.Creator CREATOR = new CustomerCreator();
}
