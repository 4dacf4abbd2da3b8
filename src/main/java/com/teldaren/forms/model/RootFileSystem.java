package com.teldaren.forms.model;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Provides access to the resources of a mounted root.
 * */
public interface RootFileSystem
{
    /**
     * Indicates whether the specified file exists.
     * @param path The path of the file being checked.
     * @return {@code true} if the file exists, or {@code false} if not.
     */
    boolean exists(String path);

    /**
     * Opens a stream to the specified resources.
     * @param path The path of the resources being fetched.
     * @return A stream containing the file data.
     * @throws java.io.FileNotFoundException if the resource does not exist.
     */
    InputStream openStream(String path) throws FileNotFoundException;

    /**
     * Gets a file for the specified resources.
     * @param path The path of the resources being fetched.
     * @return A file for the requested resources, or {@code null} if the file is not available.
     */
    File getFile(String path);
}
