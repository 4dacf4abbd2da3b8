/*
 * Rebuilds a CreditCardData from a Parcel by reading its nine strings in exactly the order
 * CreditCardData.writeToParcel writes them. Reordering either side would silently put values into
 * the wrong fields.
 */
package com.teldaren.payments;

import android.os.Parcel;
import android.os.Parcelable;

final class CreditCardCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        CreditCardData data = new CreditCardData();
        data.cardholderName = source.readString();
        data.cardNumber = source.readString();
        data.cvv = source.readString();
        data.expirationMonth = source.readString();
        data.expirationYear = source.readString();
        data.reservedField = source.readString();
        data.reservedFieldTwo = source.readString();
        data.street = source.readString();
        data.zipCode = source.readString();
        return data;
    }

    @Override
    public final Object[] newArray(int size) {
        // Lets the framework allocate a typed array when unparcelling several cards at once.
        return new CreditCardData[size];
    }
}
