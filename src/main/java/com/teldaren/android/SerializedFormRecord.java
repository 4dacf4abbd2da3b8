package com.teldaren.android;

import java.io.Serializable;

/**
 * Serializable record; recompressQuality is a boxed Integer, so it stays null until set.
 */
final class SerializedFormRecord implements Serializable {
    SerializedFormRecord() {}

    SerializedFormRecord(byte unused) {
        this();
    }

    public boolean deleteSource;
    public String targetFileName;
    public String regionName;
    public String sourcePath;
    public Integer recompressQuality;
}
