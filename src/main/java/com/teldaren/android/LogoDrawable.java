/*
 * Draws a black screen with a logo bitmap centred horizontally at a fixed top margin, plus two
 * coloured bars. The bars run from the side edges to the logo and sit around the logo's vertical
 * centre. `onBoundsChange` works out all the geometry from dimension resources, and `draw` only
 * reads it. `logoBounds` is null until bounds are first set. Alpha and colour filters are ignored,
 * and opacity is reported as unknown.
 */
package com.teldaren.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class LogoDrawable extends Drawable {
	private RectF logoBounds;
	private float barTop;
	private float barBottom;
	private float barWidth;

	private Bitmap logoBitmap;

	private Paint bitmapPaint;
	private Paint barPaint;

	private Context context;

	public LogoDrawable(Context context) {
		this.context = context;

		// The bitmap is decoded once here and reused on every draw.
		logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.f2b_logo_large_screen);

		bitmapPaint = new Paint();
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setDither(true);

		barPaint = new Paint();
		barPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		barPaint.setColor(context.getResources().getColor(R.color.logo_bars_color));
	}

	@Override
	public void draw(Canvas canvas) {
		// Restoring in the finally block returns the canvas to its saved state even if a drawing
		// call throws.
		int restoreCount = canvas.save();

		try {
			// The whole clip area is filled black before the logo and bars are drawn.
			canvas.drawRGB(0, 0, 0);
			
			// The source rectangle covers the entire bitmap, which is scaled into `logoBounds`.
			canvas.drawBitmap(logoBitmap, new Rect(0, 0, logoBitmap.getWidth(), logoBitmap.getHeight()), logoBounds, bitmapPaint);


			// Bars are drawn only when they have positive height.
			if (barBottom > barTop) {
				// The left bar spans from x=0 to `barWidth` and the right bar starts at the logo's
				// right edge; with bounds at the origin these meet the logo exactly.
				canvas.drawRect(0, barTop, barWidth, barBottom, barPaint);
				canvas.drawRect(logoBounds.right, barTop, logoBounds.right + barWidth, barBottom, barPaint);
			}
		} finally {
			canvas.restoreToCount(restoreCount);
		}
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void setAlpha(int alpha) {
		// Left intentionally blank
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		// Left intentionally blank
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);

		float logoTop = context.getResources().getDimension(R.dimen.largescreen_logo_top_margin);
		float width = context.getResources().getDimension(R.dimen.largescreen_logo_width);
		float height = context.getResources().getDimension(R.dimen.largescreen_logo_height);

		logoBounds = new RectF();

		// For example, 800px bounds and a 300px logo give left 400 - 150 = 250 and right 550.
		logoBounds.set(bounds.exactCenterX() - width / 2, logoTop, bounds.exactCenterX() + width / 2, logoTop + height);

		float barHeight = context.getResources().getDimension(R.dimen.largescreen_bar_height);
		// For example, a top of 40 and height of 100 put the centre at 90; a bar height of 20 and
		// offset of 5 give top 90 - 10 - 5 = 75 and bottom 95, so a positive offset lifts the
		// bars.
		barTop = logoBounds.centerY() - (barHeight / 2) - context.getResources().getDimension(R.dimen.largescreen_bar_vertical_offset);
		barBottom = barTop + barHeight;

		// Continuing the example, (800 - 300) / 2 = 250, so the left bar spans 0 to 250 and the
		// right bar spans 550 to 800.
		barWidth = (bounds.width() - logoBounds.width()) / 2;
	}
}
