/*
 * Rebuilds a TransactionResponse from a Parcel through its package-private Parcel constructor and
 * allocates arrays; TransactionResponse.CREATOR holds an instance.
 */
package com.mimetor.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

final class TransactionResponseCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        return new TransactionResponse(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new TransactionResponse[size];
    }
}
