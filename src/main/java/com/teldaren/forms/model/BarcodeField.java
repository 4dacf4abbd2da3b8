package com.teldaren.forms.model;

/**
 * An element of a form page which displays a barcode.
 */
public final class BarcodeField extends ScalarRegion {
    /**
     * Creates a new instance.
     */
    public BarcodeField() {
        // This region type marks the scalar region as a barcode.
        super(RegionType.BARCODE);
    }
}
