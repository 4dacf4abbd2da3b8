/*
 * Delivers an exception from handling the download response to the fragment on the main handler,
 * as not cancelled.
 */
package com.teldaren.android;

final class DownloadExceptionRunnable implements Runnable {
	
	final DownloadResponseCallback parent;
	final Exception ex;
	
	DownloadExceptionRunnable(DownloadResponseCallback parent, Exception ex) {
		this.parent = parent;
		this.ex = ex;
	}

	@Override
	public final void run() {
		parent.fragment.onDownloadFailed(false, null, ex);
	}
}
