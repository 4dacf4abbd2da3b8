/*
 * Rebuilds a PaymentMethod from a Parcel through its Parcel constructor and allocates typed
 * PaymentMethod arrays of any size.
 */
package com.mimetor.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

final class PaymentMethodCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        return new PaymentMethod(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new PaymentMethod[size];
    }
}
