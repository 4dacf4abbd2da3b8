/*
 * Two public integer flag constants, plus a private array listing both.
 */
package com.teldaren.forms.model;

public final class RegionFlags {
    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;
    private static final int ALL_FLAGS[] = {
        FLAG_ONE, FLAG_TWO
    };

    protected RegionFlags(){
    }
}
