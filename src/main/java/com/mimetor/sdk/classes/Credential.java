/*
 * Passes through a Parcel without contents. writeToParcel writes nothing and the Parcel
 * constructor reads nothing, so a rebuilt Credential holds no values at all.
 */
package com.mimetor.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>Gateway credentials. Nothing in the app reads its contents, so it carries none.</p>
 */
public class Credential implements Parcelable {

    /** Marshalling constructor. */
    Credential(Parcel in) { }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel out, int flags) { }
    public static final Parcelable.Creator CREATOR = new CredentialCreator();
}
