/*
 * Holds the region id and the file name of a pending recording so they can be saved in a Parcel.
 * writeToParcel writes regionId, then fileName.
 */
package com.teldaren.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An in-app audio recording that waits for MediaDialogFragment's onDone: the region and the file
 * name in the draft's data folder.
 */
final class MediaCaptureTracker implements Parcelable {
    public static final Parcelable.Creator CREATOR = new MediaCaptureTrackerCreator();

    String regionId;
    String fileName;

    MediaCaptureTracker() {}

    /**
     * The byte argument is not read; this constructor only delegates to the no-argument one.
     */
    MediaCaptureTracker(byte unused) {
        this();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both strings may be null; Parcel.writeString accepts null. Any reader must take them
        // back in this same order.
        dest.writeString(regionId);
        dest.writeString(fileName);
    }
}
