/*
 * Serializable wrapper around one untyped List, whose elements must also be serializable for
 * serialization to succeed.
 */
package com.teldaren.android;

import java.io.Serializable;
import java.util.List;

final class SerializedItemList implements Serializable {
    SerializedItemList() {}

    SerializedItemList(byte unused) {
        this();
    }

    public List items;
}
