/*
 * Serializable pair of two strings, key and value, either of which may be null.
 */
package com.teldaren.android;

import java.io.Serializable;

final class SerializedKeyValuePair implements Serializable {
    SerializedKeyValuePair() {}

    SerializedKeyValuePair(byte unused) {
        this();
    }

    public String key;
    public String value;
}
