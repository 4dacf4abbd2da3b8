/*
 * Rebuilds an Inventory object from a Parcel through its Parcel constructor and allocates typed
 * Inventory arrays.
 */
package com.mimetor.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

final class InventoryCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        return new Inventory(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Inventory[size];
    }
}
