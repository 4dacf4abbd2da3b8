/*
 * FileDownloadTask2 outcome: the number of files finished, and the exception that stopped it, if
 * any.
 */
package com.teldaren.app.common;

public final class FileDownloadResult {

	public int count;
	public Exception error;

}
