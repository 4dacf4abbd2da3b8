package com.teldaren.android;

import java.io.IOException;

/**
 * Reports a request failure on the handler thread. The flag holds request.isCanceled() as it was read when
 * the failure arrived.
 */
final class DownloadFailureRunnable implements Runnable {
	
	final DownloadResponseCallback parent;
	final boolean wasChecked;
	final IOException ex;
	
	DownloadFailureRunnable(DownloadResponseCallback parent, boolean tag, IOException ex) {
		this.parent = parent;
		this.wasChecked = tag;
		this.ex = ex;
	}

	@Override
	public final void run() {
		parent.fragment.onDownloadFailed(wasChecked, null, ex);
	}
}
