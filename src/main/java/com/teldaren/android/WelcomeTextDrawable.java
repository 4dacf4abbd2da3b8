/*
 * Draws the `common_welcomeTo` string followed by the app name on one line, both in white
 * anti-aliased text. Both strings and their pixel bounds are measured once in the constructor.
 * `draw` and the intrinsic-size methods reuse those bounds, so layout can size the drawable before
 * it is drawn. Alpha and colour filters are ignored.
 */
package com.teldaren.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class WelcomeTextDrawable extends Drawable {
	private Paint welcomeTextPaint;
	private Paint appNamePaint;

	private String welcomeText;
	private String appName;

	private Rect welcomeTextBounds;
	private Rect appNameBounds;
	private Rect xBounds;
	private float spacing;

	private DisplayMetrics displayMetrics;

	public WelcomeTextDrawable(Context context) {
		displayMetrics = context.getResources().getDisplayMetrics();

		welcomeText = context.getResources().getString(R.string.common_welcomeTo);
		welcomeTextPaint = new Paint();
		welcomeTextPaint.setColor(Color.WHITE);
		// 30dp becomes 60px at density 2.0.
		welcomeTextPaint.setTextSize(dipToPixels(30));
		welcomeTextPaint.setAntiAlias(true);
		welcomeTextBounds = new Rect();
		// `getTextBounds` fills the rectangle with the tight pixel box of the measured text.
		welcomeTextPaint.getTextBounds(welcomeText, 0, welcomeText.length(), welcomeTextBounds);

		appName = context.getString(R.string.app_name);
		appNamePaint = new Paint();
		appNamePaint.setColor(Color.WHITE);
		appNamePaint.setTextSize(dipToPixels(45));
		appNamePaint.setAntiAlias(true);
		appNameBounds = new Rect();
		appNamePaint.getTextBounds(appName, 0, appName.length(), appNameBounds);

		xBounds = new Rect();
		// The width of "x" at the app-name size is used as the horizontal gap between the two
		// texts.
		appNamePaint.getTextBounds("x", 0, 1, xBounds);

		// The spacing is counted only in `getIntrinsicWidth`; `draw` does not use it.
		spacing = dipToPixels(5);
	}

	private float dipToPixels(float dipValue) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dipValue, displayMetrics);
	}

	@Override
	public void draw(Canvas canvas) {
		// Both texts are placed relative to half the app name's height.
		float baseline = appNameBounds.height() / 2f;

		// For an app-name height of 40 and a welcome height of 24, the welcome baseline is at 20 +
		// 12 = 32.
		canvas.drawText(welcomeText, 0, baseline + welcomeTextBounds.height() / 2f, welcomeTextPaint);

		// For a welcome width of 150 and an "x" width of 20, the app name starts at x=170.
		float x = welcomeTextBounds.width() + xBounds.width();

		// Continuing the example, the app-name baseline is at 20 + 20 = 40.
		canvas.drawText(appName, x, baseline + appNameBounds.height() / 2f, appNamePaint);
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
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public int getIntrinsicWidth() {
		// Continuing the example with an app-name width of 200 and spacing of 5, this gives
		// ceil(150 + 20 + 200 + 5) = 375.
		return (int) Math.ceil(welcomeTextBounds.width() + xBounds.width() + appNameBounds.width() + spacing);
	}

	@Override
	public int getIntrinsicHeight() {
		// The height is taken from the app name alone, which is the larger of the two text sizes.
		return appNameBounds.height();
	}
}
