/*
 * FileCopyTask outcome: the number of files finished, and the exception that stopped it, if any.
 */
package com.teldaren.app.common;

public final class FileCopyResult {

	public int count;
	public Exception error;

}
