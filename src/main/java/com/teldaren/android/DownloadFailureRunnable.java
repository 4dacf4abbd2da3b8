package com.teldaren.android;

import java.io.IOException;

/**
 * Reports a request failure on the handler thread. The flag holds request.isCanceled() as it was read when
 * the failure arrived.
 */
final class DownloadFailureRunnable implements Runnable {
	
	final DownloadResponseCallback parent;
	final boolean cancelled;
	final IOException ex;
	
	DownloadFailureRunnable(DownloadResponseCallback parent, boolean cancelled, IOException ex) {
		this.parent = parent;
		this.cancelled = cancelled;
		this.ex = ex;
	}

	@Override
	public final void run() {
		parent.fragment.onDownloadFailed(cancelled, null, ex);
	}
}
