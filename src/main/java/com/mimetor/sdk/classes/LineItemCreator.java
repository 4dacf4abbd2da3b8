/*
 * Rebuilds a LineItem from a Parcel through its Parcel constructor and allocates typed LineItem
 * arrays.
 */
package com.mimetor.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

final class LineItemCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        return new LineItem(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LineItem[size];
    }
}
