/*
 * Parcelable creator that rebuilds SynchronizeDraftController$SyncResult objects from a Parcel and
 * allocates typed arrays of them.
 */
package com.teldaren.app.common;

import android.os.Parcel;
import android.os.Parcelable;

final class SyncResultCreator implements Parcelable.Creator {

  @Override
  public Object createFromParcel(Parcel source) {
    return new SynchronizeDraftController$SyncResult(source);
  }

  @Override
  public Object[] newArray(int length) {
    return new SynchronizeDraftController$SyncResult[length];
  }

}
