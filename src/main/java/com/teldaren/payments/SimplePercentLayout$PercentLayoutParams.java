/*
 * Layout params for SimplePercentLayout, holding a child's width and height as percentages of the
 * parent. The percentages have no setters, and every constructor leaves them at 50 for width and
 * 100 for height whatever XML attributes are given. The superclass constructors handle only the
 * standard width and height.
 */
package com.teldaren.payments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

class SimplePercentLayout$PercentLayoutParams extends ViewGroup.LayoutParams {
    private int percentWidth = 50;
    private int percentHeight = 100;

    public SimplePercentLayout$PercentLayoutParams() {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public SimplePercentLayout$PercentLayoutParams(Context c, AttributeSet a) {
        super(c, a);
    }

    public SimplePercentLayout$PercentLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }

    /**
     * Get the percent width.
     */
    public final int getPercentWidth() {
        return this.percentWidth;
    }

    /**
     * Get the percent height.
     */
    public final int getPercentHeight() {
        return this.percentHeight;
    }
}
