package com.mimetor.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>A helper class to help represent a currency in cents.
 * The value of the currency is represented by an integer
 * amount and the scope of the amount (number of cents).
 * For example $12.30 is represented by a value of 1230
 * and a scope of two.</p>
 */
public class CurrencyAmount implements Parcelable, Comparable {
    /**
     * The value is amount / 10^scale. For example, 1230 with scale 2 is 12.30.
     */
    private long amount = 0;
    private int scale = 2;

    /**
     * Required empty constructor.
     */
    public CurrencyAmount() {
        return;
    }

    /**
     * Constructor.
     *
     * @param value String representing the value of the currency.  This String must contain a decimal point
     * for the scope (number of cents) to be set properly.
     */
    public CurrencyAmount(String value) {
        // Strips everything except digits, '.' and '-'. For example, "$1,234.50" becomes
        // "1234.50", giving amount 123450 and scale 2.
        String regex = "[^0-9\\.-]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(value);
        value = m.replaceAll("");

        int index = value.indexOf(".");
        // Without a decimal point the scale is 0, so "12" means 12 whole units, not 12 cents.
        if (index == -1) {
            this.scale = 0;
        } else {
            this.scale = (value.length() - index - 1);
        }
        try {
            this.amount = Long.parseLong(value.replace(".", ""));
        } catch (NumberFormatException nfex) {
            this.amount = 0;
        }
    }

    @Override
    public int compareTo(Object o) {
        CurrencyAmount target = (CurrencyAmount) o;
        long a = this.amount;
        long b = target.amount;
        int scaleA = this.scale;
        int scaleB = target.scale;
        // The smaller scale is raised before comparing. For example, 12.3 (123, scale 1) against
        // 12.30 (1230, scale 2) compares 1230 with 1230, so they are equal.
        if (scaleA > scaleB) {
            b *= Math.pow(10, scaleA - scaleB);
        } else {
            a *= Math.pow(10, scaleB - scaleA);
        }
        if (a > b) return 1;
        if (a < b) return -1;
        else return 0;
    }

    @Override
    public String toString() {
        if (this.scale == 0) {
            return Long.toString(this.amount);
        }
        // The pattern has exactly scale decimal places. Scale 2 gives "##0.00", so amount 1230
        // prints as "12.30".
        StringBuilder fmtBuilder = new StringBuilder("##0.");
        for (int i = 0; i < this.scale; i++) {
            fmtBuilder.append("0");
        }
        DecimalFormat df = new DecimalFormat(fmtBuilder.toString());
        return df.format(this.amount / Math.pow(10, this.scale));
    }

    /** Parcelable constructor for marshalling. */
    CurrencyAmount(Parcel in) {
        // Amount is read first and then scale, matching writeToParcel.
        this.amount = in.readLong();
        this.scale = in.readInt();
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.amount);
        out.writeInt(this.scale);
    }
    public static final Parcelable.Creator CREATOR = new CurrencyAmountCreator();
}
