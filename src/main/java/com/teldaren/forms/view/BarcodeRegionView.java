/*
 * A text region view that fills its value by scanning a barcode rather than by typing. A zoom
 * update or a tap while editing asks the page's pen settings to scan for this region.
 */
package com.teldaren.forms.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BarcodeRegionView extends TextRegionView {

    public BarcodeRegionView(Context context) {
        super(context);
        // Each constructor turns off focus in touch mode, so a touch does not give the field input
        // focus.
        setFocusableInTouchMode(false);
    }

    public BarcodeRegionView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setFocusableInTouchMode(false);
    }

    public BarcodeRegionView(Context context, AttributeSet attributeSet, int styleRes) {
        super(context, attributeSet, styleRes);
        setFocusableInTouchMode(false);
    }

    @Override
    public final void updateZoom() {
        getPage().getPenSettings().scanBarcode(init().getDisplayId());
    }

    @Override
    public void onClick(View view) {
        // The base click handling runs first. A scan starts only while the field is being edited.
        super.onClick(view);
        if (init().isEditing()) {
            getPage().getPenSettings().scanBarcode(init().getDisplayId());
        }
    }
}
