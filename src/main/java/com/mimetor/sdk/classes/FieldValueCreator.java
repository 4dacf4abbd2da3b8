/*
 * Rebuilds a FieldValue from a Parcel through its Parcel constructor and allocates typed
 * FieldValue arrays of any size.
 */
package com.mimetor.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

final class FieldValueCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        return new FieldValue(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new FieldValue[size];
    }
}
