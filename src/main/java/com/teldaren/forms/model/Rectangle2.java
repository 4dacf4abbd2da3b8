package com.teldaren.forms.model;

/**
 * An integer rectangle: position x, y and size width, height. Stored as "x;y;width;height".
 */
public final class Rectangle2 {
	public static final Rectangle2 EMPTY = new Rectangle2(0, 0, 0, 0);

	public final int x;
	public final int y;
	public final int width;
	public final int height;

	private Rectangle2(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public static Rectangle2 create(int x, int y, int width, int height) {
		return new Rectangle2(x, y, width, height);
	}

	public static Rectangle2 fromEdges(int left, int top, int right, int bottom) {
		return new Rectangle2(left, top, right - left, bottom - top);
	}

	/**
	 * Parses "x;y;width;height", for example "10;20;100;30".
	 */
	public static Rectangle2 parse(String s) {
		String parts[] = s.split(";");
		return new Rectangle2(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
				Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[3].trim()));
	}

	public final String toText() {
		return String.format("%d;%d;%d;%d", Integer.valueOf(x), Integer.valueOf(y),
				Integer.valueOf(width), Integer.valueOf(height));
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final int getRight() {
		return x + width;
	}

	public final int getBottom() {
		return y + height;
	}
}
