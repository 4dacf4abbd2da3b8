/*
 * Outcome of ImageCopyTask; error stays null when the copy succeeded and otherwise holds the
 * caught exception.
 */
package com.teldaren.app.common;

public final class ImageCopyResult {
	public Exception error;
}
