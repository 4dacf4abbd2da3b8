/*
 * Rebuilds a CheckData object from a Parcel through its Parcel constructor and allocates typed
 * CheckData arrays.
 */
package com.mimetor.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

final class CheckDataCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        return new CheckData(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CheckData[size];
    }
}
