/*
 * Goes through a Parcel with no contents. The empty writeToParcel and the empty Parcel constructor
 * match, so a rebuilt Product holds no values.
 */
package com.mimetor.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>A product of the merchant's catalogue. Nothing in the app reads its contents, so it carries none.</p>
 */
public class Product implements Parcelable {

    /** Marshalling constructor. */
    Product(Parcel in) { }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel out, int flags) { }
    public static final Parcelable.Creator CREATOR = new ProductCreator();
}
