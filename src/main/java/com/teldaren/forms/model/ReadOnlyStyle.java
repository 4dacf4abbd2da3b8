/*
 * Read-only display styles, each giving getValue the text code it returns.
 */
package com.teldaren.forms.model;

public enum ReadOnlyStyle implements CodedValue {

    NONE("None"), READ_ONLY_TEXT_BOX("ReadOnlyTextBox");

    private ReadOnlyStyle(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }

    private String value;
}
