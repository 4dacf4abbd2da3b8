/*
 * Delivers a download failure message to the fragment on the main handler, as not cancelled and
 * with no exception.
 */
package com.teldaren.android;

final class DownloadMessageRunnable implements Runnable {
	
	final DownloadResponseCallback parent;
	final String message;
	
	DownloadMessageRunnable(DownloadResponseCallback parent, String message) {
		this.parent = parent;
		this.message = message;
	}

	@Override
	public final void run() {
		parent.fragment.onDownloadFailed(false, message, null);
	}
}
