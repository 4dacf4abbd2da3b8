/*
 * Immutable pair of ints, read as width and height, that can be parsed from text of the form
 * "a;b".
 */
package com.teldaren.forms.model;

public final class IntPair
{
    public static final IntPair EMPTY = new IntPair(0, 0);

    public final int width;
    public final int height;

    public static IntPair parse(String s)
    {
        // For "640;480" this gives width 640 and height 480; text with no ';' leaves no parts[1],
        // so indexing it throws.
        String parts[] = s.split(";");
        return new IntPair(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
    }

    private IntPair(int first, int second)
    {
        this.width = first;
        this.height = second;
    }
}
