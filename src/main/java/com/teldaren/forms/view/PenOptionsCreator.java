package com.teldaren.forms.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds PenOptions from a Parcel through its constructor that takes a Parcel and a byte.
 * newArray returns an array whose slots are all null.
 */
final class PenOptionsCreator implements Parcelable.Creator<PenOptions> {

  @Override
  public final PenOptions createFromParcel(Parcel in) {
    return new PenOptions(in, (byte)0);
  }

  @Override
  public final PenOptions[] newArray(int size) {
    return new PenOptions[size];
  }
}
