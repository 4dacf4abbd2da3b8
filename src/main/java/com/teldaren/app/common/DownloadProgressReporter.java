/*
 * Adapts the one-argument ProgressListener to ProgressListener2 by pairing each bytes-read report
 * with the total byte count fixed at construction.
 */
package com.teldaren.app.common;

import com.teldaren.forms.model.ProgressListener;

final class DownloadProgressReporter implements ProgressListener {

	private ProgressListener2 listener = null;
	private long totalBytes = 0;

	
	public DownloadProgressReporter(ProgressListener2 listener, long totalBytes) {
		this.listener = listener;
		this.totalBytes = totalBytes;
	}
	
	@Override
	public void onProgress(long bytesRead) {
		listener.onProgress(bytesRead, totalBytes);
	}

}
