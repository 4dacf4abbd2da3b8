/*
 * Rebuilds SentFormInfo objects through their Parcel constructor and allocates typed arrays for
 * Parcelable unmarshalling.
 */
package com.teldaren.android;

import android.os.Parcel;
import android.os.Parcelable;

final class SentFormInfoCreator implements Parcelable.Creator {
	
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new ScriptShowSentFormFragment.SentFormInfo(parcel);
	}
	
	@Override
	public final Object[] newArray(int size) {
		return new ScriptShowSentFormFragment.SentFormInfo[size];
	}
}
