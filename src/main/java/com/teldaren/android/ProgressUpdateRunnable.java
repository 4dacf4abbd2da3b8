/*
 * Applies one progress step on the main thread to the dialog found under the "downloading_dialog"
 * tag, switching it from indeterminate to a determinate bar.
 */
package com.teldaren.android;

import android.app.ProgressDialog;

final class ProgressUpdateRunnable implements Runnable {
	
	final DownloadProgressListener listener;
	final long progress;
	
	ProgressUpdateRunnable(DownloadProgressListener listener, long progress) {
		this.listener = listener;
		this.progress = progress;
	}

	@Override
	public final void run() {
		DownloadProgressDialogFragment dpdf = (DownloadProgressDialogFragment)listener.parent.fragment.getFragmentManager().findFragmentByTag("downloading_dialog");
		// When no dialog is found under that tag, the update is dropped.
		if (dpdf != null) {
			int myProgress = (int)progress;
			int myTotal = (int)listener.total;
			
			ProgressDialog pd = (ProgressDialog)dpdf.getDialog();
			pd.setIndeterminate(false);
			pd.setProgress(myProgress);
			pd.setMax(myTotal);
		}
	}
}
