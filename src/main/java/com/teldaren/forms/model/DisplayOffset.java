package com.teldaren.forms.model;

/**
 * Offsets applied to a region's rectangle when it is displayed: x, y shift the position and
 * width, height change the size. Stored as "x;y;width;height". The same four values are also
 * seen as left, top, right, bottom by views that adjust each edge.
 */
public final class DisplayOffset {
	public final int x;
	public final int y;
	public final int width;
	public final int height;
	public final int left;
	public final int top;
	public final int right;
	public final int bottom;

	private DisplayOffset(int x, int y, int width, int height) {
		this.x = this.left = x;
		this.y = this.top = y;
		this.width = this.right = width;
		this.height = this.bottom = height;
	}

	/**
	 * Copy constructor; a null source gives a zero offset.
	 */
	public DisplayOffset(DisplayOffset source) {
		this(source == null ? 0 : source.x, source == null ? 0 : source.y,
				source == null ? 0 : source.width, source == null ? 0 : source.height);
	}

	/**
	 * Parses "x;y;width;height", for example "2;-1;4;0".
	 */
	public static DisplayOffset parse(String s) {
		String parts[] = s.split(";");
		return new DisplayOffset(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
				Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[3].trim()));
	}
}
