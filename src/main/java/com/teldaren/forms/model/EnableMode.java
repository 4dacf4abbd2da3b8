/*
 * Enable modes, each carrying the text code that getValue returns as its CodedValue.
 */
package com.teldaren.forms.model;

public enum EnableMode implements CodedValue {

    ALWAYS_ENABLED("AlwaysEnabled"), USER_ENABLE_DISABLE("UserEnableDisable");

    private EnableMode(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }

    private String value;
}
