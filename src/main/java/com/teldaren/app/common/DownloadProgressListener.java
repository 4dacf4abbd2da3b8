/*
 * Turns byte progress from a download into a bundle holding the service's current resource key and
 * both counts, then sends it to that entry's receivers with result code 1.
 */
package com.teldaren.app.common;

import android.os.Bundle;

final class DownloadProgressListener implements ProgressListener2 {

	DownloadProgressListener(DownloadRunnable runnable) {
		this.runnable = runnable;
	}
	
	final DownloadRunnable runnable;
	
	@Override
	public final void onProgress(long downloaded, long total) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("RESULT_KEY_RESOURCE_UUID", runnable.service.currentDownload.resourceKey);
		bundle.putInt("RESULT_KEY_DOWNLOADED_BYTES", (int)downloaded);
		bundle.putInt("RESULT_KEY_TOTAL_BYTES", (int)total);						
		runnable.sendResult(1, bundle);

	}
}
