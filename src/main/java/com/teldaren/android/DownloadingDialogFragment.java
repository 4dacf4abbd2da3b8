/*
 * Non-cancelable progress dialog for the claim's download step. It stays indeterminate until
 * updateProgress supplies byte counts, and its Cancel button ends the claim through the target
 * fragment.
 */
package com.teldaren.android;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

public final class DownloadingDialogFragment extends DialogFragment {
	public static DownloadingDialogFragment newInstance() {
		return new DownloadingDialogFragment();
	}

	/**
	 * Call only while the dialog exists, because getDialog returns null before the dialog is
	 * created. The call switches the bar to determinate mode.
	 */
	public void updateProgress(int bytesRead, int contentLength) {
		ProgressDialog dialog = (ProgressDialog)getDialog();
		dialog.setIndeterminate(false);
		dialog.setProgress(bytesRead);
		dialog.setMax(contentLength);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Blocks Back and outside touches, so the claim can only be left through the Cancel
		// button.
		setCancelable(false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getResources().getString(R.string.downloading));
		progressDialog.setButton(
				ProgressDialog.BUTTON_NEUTRAL,
				getResources().getString(R.string.common_cancel),
				new DownloadingCancelListener(this));
		return progressDialog;
	}
}
