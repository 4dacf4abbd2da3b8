/*
 * Rebuilds a CreditCardData object from a Parcel through its Parcel constructor and allocates
 * typed CreditCardData arrays.
 */
package com.mimetor.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

final class CreditCardDataCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        return new CreditCardData(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CreditCardData[size];
    }
}
