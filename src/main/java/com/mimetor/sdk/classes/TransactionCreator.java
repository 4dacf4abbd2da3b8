/*
 * Rebuilds a Transaction from a Parcel through its Parcel constructor and allocates typed
 * Transaction arrays of any size.
 */
package com.mimetor.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

final class TransactionCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        return new Transaction(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Transaction[size];
    }
}
