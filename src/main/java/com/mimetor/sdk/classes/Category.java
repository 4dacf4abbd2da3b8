/*
 * Takes no room in a Parcel: writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so an unmarshalled Category never holds any state.
 */
package com.mimetor.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>A product category. Nothing in the app reads its contents, so it carries none.</p>
 */
public class Category implements Parcelable {

    /** Marshalling constructor. */
    Category(Parcel in) { }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel out, int flags) { }
    public static final Parcelable.Creator CREATOR = new CategoryCreator();
}
