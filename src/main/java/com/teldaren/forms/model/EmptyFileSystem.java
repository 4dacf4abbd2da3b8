/*
 * A FileSystem with no files: no path exists, no File is returned, and opening any stream fails.
 */
package com.teldaren.forms.model;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

final class EmptyFileSystem implements FileSystem
{
    public final boolean exists(String path)
    {
        return false;
    }

    public final InputStream openStream(String path) throws FileNotFoundException
    {
        // This is thrown for every path, null included, because the argument is never read.
        throw new FileNotFoundException("Filesystem access is not available");
    }

    public final File getFile(String path)
    {
        return null;
    }
}
