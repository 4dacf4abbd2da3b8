/*
 * Runs the activation progress dialog. createDialog builds a non-cancelable, indeterminate
 * horizontal bar, and onProgress turns it determinate from [current, max] values. handleResult
 * opens MainActivity and finishes when there is no error, or shows the error in the status view.
 * onProgress uses progressDialog, which only createDialog assigns.
 */
package com.teldaren.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.teldaren.app.common.ErrorHolder;

/**
 * Shows a progress dialog while activation is taking place and opens the main
 * screen once it has succeeded.
 */
final class ActivateAsyncTask extends com.teldaren.app.common.ImmediateDialogListener {
	private ActivateAsyncTask(ActivateActivity activity) {
		this.activity = activity;
	}

	// Package-visible constructor; the second argument is ignored.
	ActivateAsyncTask(ActivateActivity activity, byte unused) {
		this(activity);
	}

	@Override
	public void onProgress(Object... progress) {
		// Progress arrives as [current, max] Integer values; for example {3, 10} draws the bar at
		// 3 of 10.
		Integer[] array = (Integer[])progress;
		super.onProgress(new Integer[0]); // The base class gets no progress values

		progressDialog.setIndeterminate(false);
		// The maximum is set before the progress because a progress bar limits its progress to the
		// current maximum.
		progressDialog.setMax(array[1]);
		progressDialog.setProgress(array[0]);
	}

	@Override
	public void handleResult(Object resultObj) {
		ErrorHolder result = (ErrorHolder)resultObj;

		super.handleResult(result);

		ActivateActivity activity = this.activity;
		if (result.error == null) {

			InactivityTimer.recordActivity(activity);

			this.activity.startActivity(new Intent(activity, MainActivity.class));
			// Finishing removes the activation screen, so Back from the main screen does not
			// return to it.
			activity.finish();
		} else {
			activity.statusView.setText(String.format(
					this.activity.getString(R.string.common_errorFmt),
					result.error.getMessage()));
		}
	}

	@Override
	protected Dialog createDialog() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(activity.getResources().getString(R.string.activate_msgActivating));
		return progressDialog;
	}

	final ActivateActivity activity;
	ProgressDialog progressDialog;
}
