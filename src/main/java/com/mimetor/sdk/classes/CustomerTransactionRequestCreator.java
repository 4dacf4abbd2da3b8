/*
 * Rebuilds a CustomerTransactionRequest from a Parcel by handing the Parcel to its constructor,
 * and allocates typed CustomerTransactionRequest arrays.
 */
package com.mimetor.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

final class CustomerTransactionRequestCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        return new CustomerTransactionRequest(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CustomerTransactionRequest[size];
    }
}
