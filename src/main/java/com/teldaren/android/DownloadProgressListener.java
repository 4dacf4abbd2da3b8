/*
 * Receives byte counts from the copy on the worker thread and posts each one, paired with the
 * total length given at creation, to the main handler.
 */
package com.teldaren.android;

import com.teldaren.forms.model.ProgressListener;

final class DownloadProgressListener implements ProgressListener {
	
	final long total;
	final DownloadResponseCallback parent;
	
	DownloadProgressListener(DownloadResponseCallback parent, long total) {
		this.parent = parent;
		this.total = total;
	}

	@Override
	public final void onProgress(long progress) {
		parent.fragment.mainHandler.post(new ProgressUpdateRunnable(this, progress));
	}
}
