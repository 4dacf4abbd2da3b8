/*
 * Rebuilds a Product from a Parcel through its Parcel constructor and allocates typed Product
 * arrays.
 */
package com.mimetor.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

final class ProductCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        return new Product(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Product[size];
    }
}
