/*
 * Serializable holder for a file's bytes and name, along with an overwrite flag.
 */
package com.teldaren.android;

import java.io.Serializable;

final class SerializedFileData implements Serializable {
    SerializedFileData() {}

    SerializedFileData(byte unused) {
        this();
    }

    public byte[] content;
    public String fileName;
    public boolean overwrite;
}
