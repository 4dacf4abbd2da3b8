package com.teldaren.android;

import android.os.Parcel;
import android.os.Parcelable;

final class MediaCaptureTrackerCreator implements Parcelable.Creator {
    MediaCaptureTrackerCreator() {}

    @Override
    public final Object createFromParcel(Parcel source) {
        final EditDraftActivity.MediaCaptureTracker tracker = new EditDraftActivity.MediaCaptureTracker((byte) 0);
        // Reads regionId, then filePath; the writing side must use this same order.
        tracker.regionId = source.readString();
        tracker.filePath = source.readString();
        return tracker;
    }

    @Override
    public final Object[] newArray(int size) {
        return new EditDraftActivity.MediaCaptureTracker[size];
    }
}
