package com.teldaren.forms.model;

/**
 * Font style flags of a region or control; stored as a comma-separated set of the coded names,
 * for example "Bold, Italic".
 */
public enum FontStyle implements CodedValue {

    REGULAR("Regular"), BOLD("Bold"), ITALIC("Italic"), UNDERLINE("Underline"), STRIKEOUT("Strikeout");

    private FontStyle(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }

    private String value;
}
