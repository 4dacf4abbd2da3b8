/*
 * Outcome of a download; error stays null on success.
 */
package com.teldaren.app.common;

public final class DownloadResult
{
	public Exception error;
	public String errorMessage;
}
