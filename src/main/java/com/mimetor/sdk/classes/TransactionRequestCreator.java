/*
 * Rebuilds a TransactionRequest from a Parcel through its package-private Parcel constructor and
 * allocates arrays; TransactionRequest.CREATOR holds an instance.
 */
package com.mimetor.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

final class TransactionRequestCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        return new TransactionRequest(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new TransactionRequest[size];
    }
}
