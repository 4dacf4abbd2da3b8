/*
 * Rebuilds an Address from a Parcel through its Parcel constructor and allocates typed Address
 * arrays.
 */
package com.mimetor.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

final class AddressCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        return new Address(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Address[size];
    }
}
