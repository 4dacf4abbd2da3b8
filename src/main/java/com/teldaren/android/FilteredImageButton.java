/*
 * An image button that multiplies its drawable by a tint color and uses a faded copy of that color
 * when disabled. setTintColor builds a two-entry filter list, with the enabled filter at index 0
 * and the disabled one at index 1. updateColorFilter applies the entry that matches isEnabled to
 * the current drawable, and setEnabled and setImageDrawable call it again so the tint follows
 * state and image changes. Every constructor starts with a white tint. A separate list of custom
 * filters is applied by index only when asked.
 */
package com.teldaren.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

public class FilteredImageButton extends ImageButton {

    /**
     * tintFilters always holds two PorterDuff MULTIPLY filters: index 0 for enabled and index 1
     * for disabled.
     */
    private List tintFilters;
    private List customFilters;

    @SuppressWarnings("boxing")
    private void initFilters() {
        this.setTintColor(Color.WHITE);
        this.updateColorFilter();
    }

    public FilteredImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initFilters();
    }

    public FilteredImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initFilters();
    }

    @SuppressWarnings("boxing")
    public FilteredImageButton(Context context) {
        super(context);
        this.initFilters();
    }

    private void updateColorFilter() {
        // Update the tint filter if the image changes or state changes
        if (this.tintFilters != null) {
            if (this.getDrawable() != null) {
                this.getDrawable().setColorFilter((ColorFilter) this.tintFilters.get(this.isEnabled() ? 0 : 1));
            }
        }
    }

    /**
     * Sets the tint color; the disabled state uses the same color with its alpha replaced by 0x60.
     * 
     * @param color the tint color for the enabled state
     */
    @SuppressWarnings("boxing")
    public final void setTintColor(int color) {
        this.tintFilters = new ArrayList(2);
        this.tintFilters.add(new PorterDuffColorFilter(color, Mode.MULTIPLY));
        // The RGB part is kept and the alpha is replaced with 0x60 (96 of 255). For example, white
        // 0xFFFFFFFF becomes 0x60FFFFFF.
        this.tintFilters.add(new PorterDuffColorFilter((color & 0xFFFFFF) | 0x60000000, Mode.MULTIPLY));
        this.updateColorFilter();
    }

    public final void setCustomFilters(List filters) {
        this.customFilters = filters;
    }

    /**
     * filterIndex must lie within the list given to setCustomFilters. The chosen filter replaces
     * the tint until the next setEnabled or setImageDrawable call.
     */
    public final void applyCustomFilter(int filterIndex) {
        this.getDrawable().setColorFilter((ColorFilter) this.customFilters.get(filterIndex));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.updateColorFilter();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        this.updateColorFilter();
    }
}
