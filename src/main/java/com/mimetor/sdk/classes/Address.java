/*
 * Holds the eight parts of a postal address as strings and moves them through an Android Parcel.
 * writeToParcel and the package-private Parcel constructor carry the fields in one fixed order,
 * first name through country, so a Parcel written by one is read back by the other.
 * describeContents returns 0 because no file descriptors are carried. The public no-argument
 * constructor gives an all-empty address that the setters then fill.
 */
package com.mimetor.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>A postal address, used as the billing or shipping address of a transaction.</p>
 */
public class Address implements Parcelable {

    /**
     * Every field starts as the empty string, so an address that is never set marshals as eight
     * empty strings rather than nulls. A setter given null stores null as is.
     */
    private String firstName = "";
    private String lastName = "";
    private String street = "";
    private String street2 = "";
    private String city = "";
    private String state = "";
    private String zip = "";
    private String country = "";

    /** Required default constructor. */
    public Address() { }

    /** Property setter. */
    public final void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /** Property setter. */
    public final void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /** Property setter. */
    public final void setStreet(String street) {
        this.street = street;
    }

    /** Property setter. */
    public final void setStreet2(String street2) {
        this.street2 = street2;
    }

    /** Property setter. */
    public final void setCity(String city) {
        this.city = city;
    }

    /** Property setter. */
    public final void setState(String state) {
        this.state = state;
    }

    /** Property setter. */
    public final void setZip(String zip) {
        this.zip = zip;
    }

    /** Property setter. */
    public final void setCountry(String country) {
        this.country = country;
    }

    /** Marshalling constructor. */
    Address(Parcel in) {
        // Reads must follow writeToParcel exactly.
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.street = in.readString();
        this.street2 = in.readString();
        this.city = in.readString();
        this.state = in.readString();
        this.zip = in.readString();
        this.country = in.readString();
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order is the wire format. Adding, removing or moving a field here must be
        // mirrored in Address(Parcel), or every later field is read into the wrong property.
        out.writeString(this.firstName);
        out.writeString(this.lastName);
        out.writeString(this.street);
        out.writeString(this.street2);
        out.writeString(this.city);
        out.writeString(this.state);
        out.writeString(this.zip);
        out.writeString(this.country);
    }
    /**
     * Android's Parcelable mechanism finds this public static field by the name CREATOR to rebuild
     * Address objects, so its name and modifiers must stay as they are.
     */
    public static final Parcelable.Creator CREATOR = new AddressCreator();
}
