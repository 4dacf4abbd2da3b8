/*
 * Serializable pair of a label string and a value string, either of which may be null.
 */
package com.teldaren.android;

import java.io.Serializable;

final class SerializedValuePair implements Serializable {
    SerializedValuePair() {}

    SerializedValuePair(byte unused) {
        this();
    }

    public String label;
    public String value;
}
