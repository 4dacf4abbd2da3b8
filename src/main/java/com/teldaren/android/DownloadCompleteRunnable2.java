/*
 * Posted to the main handler after the copy finishes, to call the fragment's onDownloadComplete.
 */
package com.teldaren.android;

final class DownloadCompleteRunnable2 implements Runnable {
	
	final DownloadResponseCallback parent;
	
	DownloadCompleteRunnable2(DownloadResponseCallback parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		parent.fragment.onDownloadComplete();
	}
}
