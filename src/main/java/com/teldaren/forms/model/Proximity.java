/*
 * Near, center or far placement, each mapped to its CodedValue text code.
 */
package com.teldaren.forms.model;

public enum Proximity implements CodedValue {

    NEAR("Near"), CENTER("Center"), FAR("Far");

    private Proximity(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }

    private String value;
}
