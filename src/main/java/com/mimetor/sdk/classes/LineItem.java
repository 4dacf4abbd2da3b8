package com.mimetor.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>A line item represents a product sold as part of a transaction.</p>
 */
public class LineItem implements Parcelable {

    /**
     * The ID of the line item.
     */
    private long id = 0;

    /**
     * Line item sku number.
     */
    private String sku = "";

    /**
     * Description of the product sold.
     */
    private String description = "";

    /**
     * Name of the units being sold.
     */
    private String unit = "";

    /**
     * The price of the product.
     *
     * @see com.mimetor.sdk.classes.CurrencyAmount
     */
    private CurrencyAmount price = new CurrencyAmount();

    /**
     * The quantity of the items sold.
     */
    private int quantity = 0;

    /**
     * Whether or not this item is taxed.
     */
    private boolean taxable = false;

    /** Required default constructor. */
    public LineItem() { }

    /** Property getter. */
    public final long getId() {
        return this.id;
    }

    /** Property setter. */
    public final void setSku(String sku) {
        this.sku = sku;
    }

    /** Property getter. */
    public final String getSku() {
        return this.sku;
    }

    /** Property setter. */
    public final void setDescription(String description) {
        this.description = description;
    }

    /** Property getter. */
    public final String getDescription() {
        return this.description;
    }

    /** Property getter. */
    public final String getUnit() { return this.unit; }

    /** Property getter. */
    public final CurrencyAmount getPrice() { return this.price; }

    /** Property getter. */
    public final int getQuantity() {
        return this.quantity;
    }

    /** Property getter. */
    public final boolean isTaxable() { return this.taxable; }

    /** Marshalling constructor. */
    LineItem(Parcel in) {
        // Reads must follow writeToParcel exactly: id, sku, description, unit, price, quantity,
        // taxable.
        this.id = in.readLong();
        this.sku = in.readString();
        this.description = in.readString();
        this.unit = in.readString();
        // price is a nested Parcelable, so CurrencyAmount's class loader is needed to instantiate
        // it.
        this.price = in.readParcelable(CurrencyAmount.class.getClassLoader());
        this.quantity = in.readInt();
        // taxable travels as one byte. 1 means true and any other value means false.
        this.taxable = (in.readByte() == (byte) 1);
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order is the wire format read by LineItem(Parcel). Change both methods together.
        out.writeLong(this.id);
        out.writeString(this.sku);
        out.writeString(this.description);
        out.writeString(this.unit);
        // By default price is zero with scale 2 and quantity is 0.
        out.writeParcelable(this.price, flags);
        out.writeInt(this.quantity);
        out.writeByte((byte)(this.taxable ? 1 : 0));
    }
    public static final Parcelable.Creator CREATOR = new LineItemCreator();
}
