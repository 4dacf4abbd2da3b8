/*
 * Progress snapshot that FileCopyTask publishes after each buffer it writes.
 */
package com.teldaren.app.common;

public final class FileCopyProgress {

	public int total;

	public int index;
	
	public long totalBytes;
	
	public long bytesCopied;

}
