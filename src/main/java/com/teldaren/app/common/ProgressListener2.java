/*
 * Callback taking bytes handled so far and the expected total.
 */
package com.teldaren.app.common;

public interface ProgressListener2 {
	public void onProgress(long currentBytes, long totalBytes);
}
