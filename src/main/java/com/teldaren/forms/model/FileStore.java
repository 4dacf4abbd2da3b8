package com.teldaren.forms.model;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Performs file operations in which paths are specified as Strings.
 */
public interface FileStore {
    /**
     * Opens the file at the specified path for reading.
     *
     * @param path The path of the file.
     */
    InputStream openInput(String path) throws FileNotFoundException;

    /**
     * Opens the file at the specified path for writing.
     *
     * @param path The path of the file.
     */
    OutputStream openOutput(String path) throws IOException;
    
    /**
     * Performs a file copy.
     *
     * @param source The path of the file to copy.
     * @param target The path to receive the file copy.
     */
    void copyTo(String source, String target) throws IOException;
    
    /**
     * Deletes the file at the specified path.
     *
     * @param path The path of the file.
     */
    void delete(String path);
}
