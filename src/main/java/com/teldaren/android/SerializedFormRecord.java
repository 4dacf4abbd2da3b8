package com.teldaren.android;

import java.io.Serializable;

/**
 * Serializable record; count is a boxed Integer, so it stays null until set.
 */
final class SerializedFormRecord implements Serializable {
    SerializedFormRecord() {}

    SerializedFormRecord(byte unused) {
        this();
    }

    public boolean enabled;
    public String recipient;
    public String subject;
    public String body;
    public Integer count;
}
