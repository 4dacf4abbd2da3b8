/*
 * Places children in a two-column grid of equal cells that share the area inside the padding,
 * filling one row after another. During onLayout, each child is measured at exactly its cell size
 * minus its margins, so the child's own size preferences have no effect. The generateLayoutParams
 * overrides and checkLayoutParams make sure every child carries MarginLayoutParams, which onLayout
 * casts to.
 */
package com.teldaren.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SimpleGridLayout extends ViewGroup {

	private int columns = 0;

	public SimpleGridLayout(Context context) {
		super(context);

		columns = 2;
	}

	public SimpleGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		columns = 2;
	}

	public SimpleGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		columns = 2;
	}

	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}

	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT);
	}

	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(this.getContext(), attrs);
	}

	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		final int count = this.getChildCount();
		// Rounds up. For example, 5 children in 2 columns give (2 + 4) / 2 = 3 rows.
		int rows = (columns + (count -1)) / columns;
		final int parentLeft = getPaddingLeft();
		final int parentTop = getPaddingTop();
		final int parentRight = getPaddingRight();
		final int parentBottom = getPaddingBottom();

		// Negative space after padding is clamped to 0. For example, a width of 500 with padding
		// 10 on each side gives 480 / 2 = 240 per column.
		float colWidth = Math.max((r - l - (parentRight + parentLeft)),0) / ((float)columns);
		float rowHeight = Math.max((b - t - (parentBottom + parentTop)),0) / ((float)rows);

		for(int index = 0; index < count; index ++) {
			int row = index / columns;
			final int col = index % columns;
			int cl = (int) (col * colWidth) + parentLeft;
			int ct = (int) (row * rowHeight) + parentTop;
			final View child = this.getChildAt(index);
			final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			// Margins shrink the cell from each side. The max and min keep right at or beyond left
			// and bottom at or below top, so the sizes measured below are never negative. For
			// example, column 1 with colWidth 240 and left padding 10 starts at 250. Right margin
			// 5 gives cr = 485, and left margin 5 gives cl = 255, a width of 230.
			int cr = Math.max((int) colWidth + cl - lp.rightMargin,cl);
			cl = Math.min(cl + lp.leftMargin,cr);
			int cb = Math.max((int) rowHeight + ct - lp.bottomMargin, ct);
			ct = Math.min(ct + lp.topMargin,cb);
			// The class has no onMeasure, so children are measured here, just before they are
			// placed.
			child.measure(MeasureSpec.makeMeasureSpec(cr-cl,MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(cb-ct,MeasureSpec.EXACTLY));
			child.layout(cl,ct,cr,cb);
		}
	}
}
