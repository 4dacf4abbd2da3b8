package com.teldaren.forms.model;

/**
 * A colour with 8-bit alpha, red, green and blue parts, stored as one ARGB int.
 */
public final class Color2 {
	public static final Color2 BLACK = fromArgb(0xFF000000);
	public static final Color2 DEFAULT = BLACK;

	public final int alpha;
	public final int red;
	public final int green;
	public final int blue;

	private Color2(int alpha, int red, int green, int blue) {
		this.alpha = alpha;
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public static Color2 fromArgb(int argb) {
		return new Color2((argb >>> 24) & 0xFF, (argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF);
	}

	public final int toArgb() {
		return (alpha << 24) | (red << 16) | (green << 8) | blue;
	}
}
