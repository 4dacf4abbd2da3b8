/*
 * A ViewGroup that sizes every child as a fixed percent of its own size and places each child at
 * its top-left corner. The layout-params overrides ensure each child carries
 * SimplePercentLayout$PercentLayoutParams, which both onMeasure and onLayout cast to. onMeasure
 * measures the children against the incoming specs to choose this view's size. onLayout then
 * re-measures each child exactly against the final bounds before positioning it.
 */
package com.teldaren.payments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Minimal view based layout that sizes children by percent.
 */
public class SimplePercentLayout extends ViewGroup {
    public SimplePercentLayout(Context context) {
        super(context);
    }

    public SimplePercentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimplePercentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Returning false for other params makes ViewGroup convert them through
        // generateLayoutParams(LayoutParams), which keeps the casts in measure and layout valid.
        return p instanceof SimplePercentLayout$PercentLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new SimplePercentLayout$PercentLayoutParams();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new SimplePercentLayout$PercentLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams params) {
        return new SimplePercentLayout$PercentLayoutParams(params);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int parentWidth = r - l;
        int parentHeight = b - t;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            SimplePercentLayout$PercentLayoutParams params = (SimplePercentLayout$PercentLayoutParams) child.getLayoutParams();

            // With the default 50 and 100 percents, a 300x200 parent gives a 150x200 child.
            int w = Math.round(parentWidth * params.getPercentWidth() / 100.0f);
            int h = Math.round(parentHeight * params.getPercentHeight() / 100.0f);

            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);

            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            // Every child is placed at 0,0 in this layout's coordinates, so children overlap
            // rather than stack.
            child.layout(0, 0, w, h);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int maxWidth = 0;
        int maxHeight = 0;

        // Measure children, determine minimum width and height.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            SimplePercentLayout$PercentLayoutParams params = (SimplePercentLayout$PercentLayoutParams) child.getLayoutParams();

            // Takes the percent of the spec's size whatever its mode, and passes the parent's mode
            // to the child unchanged.
            int w = Math.round(params.getPercentWidth() * parentWidth / 100.0f);
            int h = Math.round(params.getPercentHeight() * parentHeight / 100.0f);

            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(w, parentWidthMode);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(h, parentHeightMode);

            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }

        // When the width is not EXACTLY, the layout reports the widest child's measured width; for
        // example, AT_MOST 400 with a child measuring 180 reports 180.
        if (parentWidthMode != MeasureSpec.EXACTLY) {
            parentWidth = maxWidth;
        }

        if (parentHeightMode != MeasureSpec.EXACTLY) {
            parentHeight = maxHeight;
        }

        // TODO handle AT_MOST measure spec mode.
        setMeasuredDimension(parentWidth, parentHeight);
    }
}
