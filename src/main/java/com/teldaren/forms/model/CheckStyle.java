/*
 * Check styles, each paired with the text code that getValue returns for the CodedValue interface.
 */
package com.teldaren.forms.model;

public enum CheckStyle implements CodedValue {

    RESOURCE("Resource"), ELLIPSE("Ellipse"), FILLED_ELLIPSE("FilledEllipse"), SCALABLE_CHECK("ScalableCheck");

    private CheckStyle(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }

    private String value;
}
