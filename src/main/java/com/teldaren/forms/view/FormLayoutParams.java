/*
 * Layout parameters that carry a grid row and column besides a width and height, built from a
 * Rectangle2.
 */
package com.teldaren.forms.view;

import android.view.ViewGroup;

import com.teldaren.forms.model.Rectangle2;

public final class FormLayoutParams extends ViewGroup.LayoutParams {
    public int column;
    public int row;

    private FormLayoutParams(int row2, int column2, int width, int height) {
        super(width, height);
        this.row = row2;
        this.column = column2;
    }

    public FormLayoutParams(Rectangle2 rect) {
        // The rectangle's x becomes the row and its y the column, following the private
        // constructor's argument order.
        this(rect.x, rect.y, rect.width, rect.height);
    }
}
