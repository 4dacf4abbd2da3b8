/*
 * Rebuilds a Credential from a Parcel through its Parcel constructor and allocates typed
 * Credential arrays of the requested size.
 */
package com.mimetor.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

final class CredentialCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        return new Credential(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Credential[size];
    }
}
