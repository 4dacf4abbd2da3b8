/*
 * Cancel button of the download progress dialog, which cancels the target fragment's downloadCall
 * when one exists; the dialog's target fragment must be a ScriptShowSentFormFragment for the cast
 * to succeed.
 */
package com.teldaren.android;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnClickListener {
	
	final DownloadProgressDialogFragment dialog;
	
	DownloadCancelListener(DownloadProgressDialogFragment dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(DialogInterface dialogif, int i) {
		ScriptShowSentFormFragment ssff = (ScriptShowSentFormFragment)dialog.getTargetFragment();
		if (ssff.downloadCall != null) {
			ssff.downloadCall.cancel();
		}
	}
}
