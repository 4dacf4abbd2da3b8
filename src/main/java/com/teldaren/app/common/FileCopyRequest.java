/*
 * One source and destination pair for FileCopyTask to copy.
 */
package com.teldaren.app.common;

import java.io.File;

public final class FileCopyRequest {

	public FileCopyRequest() {
		super();
	}
	
	public File source;

	public File destination;
	
}
