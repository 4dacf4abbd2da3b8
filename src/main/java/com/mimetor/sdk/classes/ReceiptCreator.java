/*
 * Rebuilds a Receipt from a Parcel through its Parcel constructor and allocates typed Receipt
 * arrays.
 */
package com.mimetor.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

final class ReceiptCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        return new Receipt(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Receipt[size];
    }
}
