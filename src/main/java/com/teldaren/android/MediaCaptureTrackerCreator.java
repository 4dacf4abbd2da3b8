/*
 * Rebuilds a MediaCaptureTracker from a Parcel by reading two strings, and supplies typed arrays
 * for Parcelable unmarshalling.
 */
package com.teldaren.android;

import android.os.Parcel;
import android.os.Parcelable;

final class MediaCaptureTrackerCreator implements Parcelable.Creator {
    MediaCaptureTrackerCreator() {}

    @Override
    public final Object createFromParcel(Parcel source) {
        final MediaCaptureTracker tracker = new MediaCaptureTracker((byte) 0);
        // Reads regionId, then fileName; the writing side must use this same order.
        tracker.regionId = source.readString();
        tracker.fileName = source.readString();
        return tracker;
    }

    @Override
    public final Object[] newArray(int size) {
        // The array is a MediaCaptureTracker[] of the requested size, with every element null.
        return new MediaCaptureTracker[size];
    }
}
