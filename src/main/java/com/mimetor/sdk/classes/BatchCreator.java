/*
 * Rebuilds a Batch from a Parcel through its Parcel constructor and allocates typed Batch arrays.
 */
package com.mimetor.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

final class BatchCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        return new Batch(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Batch[size];
    }
}
