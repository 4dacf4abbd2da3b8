/*
 * Rebuilds a Category from a Parcel through its Parcel constructor and allocates typed Category
 * arrays.
 */
package com.mimetor.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

final class CategoryCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        return new Category(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Category[size];
    }
}
