/*
 * Rebuilds a CurrencyAmount from a Parcel through its Parcel constructor and allocates typed
 * CurrencyAmount arrays of any size.
 */
package com.mimetor.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

final class CurrencyAmountCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        return new CurrencyAmount(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CurrencyAmount[size];
    }
}
