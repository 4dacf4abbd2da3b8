/*
 * Parcelable result of a draft synchronization, carrying a numeric status, an optional message and
 * an optional SyncAction.
 */
package com.teldaren.app.common;

import android.os.Parcel;
import android.os.Parcelable;

public class SynchronizeDraftController$SyncResult implements Parcelable {

    public static final Parcelable.Creator CREATOR = new SyncResultCreator();
    public int status;
    public String message;
    public SyncAction action;

    public SynchronizeDraftController$SyncResult(int status) {
        this.status = status;
    }

    public SynchronizeDraftController$SyncResult(Parcel in) {
        this.status = in.readInt();
        this.message = in.readString();

        // Fields are read in the order writeToParcel writes them. The action travels as its enum
        // name, and a null name restores a null action.
        String actionName = in.readString();
        this.action = (actionName != null) ? SyncAction.valueOf(actionName) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.status);
        out.writeString(this.message);
        out.writeString((this.action != null) ? this.action.name() : null);
    }
}
