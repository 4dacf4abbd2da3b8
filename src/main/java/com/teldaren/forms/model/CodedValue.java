package com.teldaren.forms.model;

/**
 * An enumeration value with a serialized form that may differ from its name.
 */
public interface CodedValue {
    /**
     * Gets the raw value to which this constant maps.
     */
    String getValue();
}
