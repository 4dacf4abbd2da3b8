/*
 * Holds the current pen for ink regions and carries it through a Parcel. writeToParcel and the
 * Parcel constructor write and read color, eraser and size in the same order, and that order must
 * stay matched.
 */
package com.teldaren.forms.view;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The pen in use on ink regions: its colour, whether it erases, and its pen or eraser size in
 * himetric units (2540 per inch).
 */
public final class PenOptions implements Parcelable {

  /** Pen sizes: 1, 2, 4, 6 and 8 px at 96 dpi, as the dialog's dots show them. */
  public static final int[] DEFAULT_PEN_SIZES = { 26, 53, 106, 159, 212 };

  /** Eraser sizes: twice the dialog's radii 2, 3, 5, 8 and 10 px at 96 dpi. */
  public static final int[] DEFAULT_ERASER_SIZES = { 106, 159, 265, 423, 529 };

  public static final Parcelable.Creator<PenOptions> CREATOR = new PenOptionsCreator();

  public int color;
  public boolean eraser;
  public int size;

  public PenOptions() {
    color = Color.BLACK;
    eraser = false;
    // The default is the second pen size, 53, the 2 px entry.
    size = DEFAULT_PEN_SIZES[1];
  }

  PenOptions(Parcel in, byte ignored) {
    color = in.readInt();
    // eraser travels as an int, 1 or 0.
    eraser = in.readInt() != 0;
    size = in.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(color);
    out.writeInt(eraser ? 1 : 0);
    out.writeInt(size);
  }
}
