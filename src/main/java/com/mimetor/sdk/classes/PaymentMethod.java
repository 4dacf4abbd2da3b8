package com.mimetor.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.mimetor.sdk.types.CardType;

import java.util.Date;

/**
 * <p>A payment method represents a saved payment method on the customer.
 * A customer can have multiple payment methods.</p>
 */
public final class PaymentMethod implements Parcelable {

    /**
     * Payment source type.
     *
     * @see com.mimetor.sdk.classes.FundingType
     */
    private FundingType type;

    /**
     * Record id.
     */
    private int id;

    /**
     * Token used to identify the transaction record.
     */
    private String token;

    /**
     * Name on the account where the money is taken from.
     */
    private String accountHolder;

    /**
     * The customer bank routing number.
     */
    private String routingNumber;

    /**
     * The account type associated with the payment method.
     *
     * @see com.mimetor.sdk.types.CardType
     */
    private CardType cardType;

    /**
     * The last four digits of the account.
     */
    private String lastFour;

    /**
     * The expiration of the account (applicable for ACH).
     */
    private String expiration;

    /**
     * Custom nick name for the account.
     */
    private String alias;

    /**
     * Date the record was created.
     */
    private Date createdDate;

    /**
     * The date the record was modified.
     */
    private Date modifiedDate;

    /**
     * Status code dependent on the gateway configuration.
     */
    private int status;


    /** Required default constructor. */
    public PaymentMethod() { }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // type and cardType go through Java serialization, and the reader casts them back to
        // FundingType and CardType.
        out.writeSerializable(this.type);
        out.writeInt(this.id);
        out.writeString(this.token);
        out.writeString(this.accountHolder);
        out.writeString(this.routingNumber);
        out.writeSerializable(this.cardType);
        out.writeString(this.lastFour);
        out.writeString(this.expiration);
        out.writeString(this.alias);
        // The default constructor leaves both dates null, so they must be set before writing,
        // since getTime() is called on them.
        out.writeLong(this.createdDate.getTime());
        out.writeLong(this.modifiedDate.getTime());
        out.writeInt(this.status);
    }
    /**
     * Reads must follow writeToParcel value for value, because a Parcel carries no field names.
     */
    PaymentMethod(Parcel in) {
        this.type = (FundingType)in.readSerializable();
        this.id = in.readInt();
        this.token = in.readString();
        this.accountHolder = in.readString();
        this.routingNumber = in.readString();
        this.cardType = (CardType)in.readSerializable();
        this.lastFour = in.readString();
        this.expiration = in.readString();
        this.alias = in.readString();
        // Dates are rebuilt from the epoch milliseconds written by writeToParcel.
        this.createdDate = new Date(in.readLong());
        this.modifiedDate = new Date(in.readLong());
        this.status = in.readInt();
    }
    public static final Parcelable.Creator CREATOR = new PaymentMethodCreator();
}
