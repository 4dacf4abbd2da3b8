/*
 * One URI to fetch and the file to write it to.
 */
package com.teldaren.app.common;

import android.net.Uri;

import java.io.File;

public final class FileDownloadRequest {

	public FileDownloadRequest() {
		super();
	}
	
	public Uri source;

	public File destination;
	
}
