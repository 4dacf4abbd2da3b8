/*
 * Rebuilds a Customer from a Parcel through its Parcel constructor and allocates typed Customer
 * arrays.
 */
package com.mimetor.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

final class CustomerCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        return new Customer(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Customer[size];
    }
}
