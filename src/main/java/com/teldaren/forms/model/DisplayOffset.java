package com.teldaren.forms.model;

/**
 * Offsets applied to a region's rectangle when it is displayed: x, y shift the position and
 * width, height change the size. Stored as "x;y;width;height".
 */
public final class DisplayOffset {
	public final int x;
	public final int y;
	public final int width;
	public final int height;

	private DisplayOffset(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public DisplayOffset(DisplayOffset source) {
		this(source.x, source.y, source.width, source.height);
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
