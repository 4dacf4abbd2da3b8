/*
 * Rebuilds a CheckTrace object from a Parcel through its Parcel constructor and allocates typed
 * CheckTrace arrays.
 */
package com.mimetor.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

final class CheckTraceCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        return new CheckTrace(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CheckTrace[size];
    }
}
