/*
 * Declares path-based existence checks, stream opening and File lookup, with EMPTY as one shared
 * EmptyFileSystem instance.
 */
package com.teldaren.forms.model;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface FileSystem {
	FileSystem EMPTY = new EmptyFileSystem();

	boolean exists(String path) throws IOException;

	InputStream openStream(String path) throws IOException;

	File getFile(String path) throws IOException;
}
