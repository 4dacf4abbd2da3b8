/*
 * Progress and result listener for PDF saves started from the sent-forms list. createDialog
 * supplies a non-cancelable saving dialog. handleResult passes the result to the base class first,
 * then shows a single alert.
 */
package com.teldaren.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.teldaren.app.common.ImmediateDialogListener;
import com.teldaren.app.common.PdfTaskResult;

final class SentFormsSaveCallback extends ImmediateDialogListener {
	
	final Activity activity;

	SentFormsSaveCallback(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void handleResult(Object _result) {
		// Runs on the UI thread, so error information can be shown directly
		PdfTaskResult result = (PdfTaskResult)_result;
		super.handleResult(result);

		AlertDialog.Builder builder;
		// An error takes precedence over the success flag. Success with no error shows the saved
		// path. No error and no success shows the generic save-error message.
		if (result.error != null) {			
			builder = new AlertDialog.Builder(activity).setMessage(String.format(
					activity.getString(R.string.common_errorFmt), result.error.getMessage()));
		} else if (result.success) {
			// Only the success and generic-failure alerts get an OK button, each with a listener
			// that takes no action.
			builder = new AlertDialog.Builder(activity).setMessage(
					String.format(activity.getString(R.string.saveform_successFmt), result.path))
					.setPositiveButton(activity.getString(R.string.dialog_ok), new SentFormsSuccessListener(this));
		} else {
			builder = new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.saveform_error))
					.setPositiveButton(activity.getString(R.string.dialog_ok), new SentFormsErrorListener(this));
		}
		builder.show();
	}
	
	@Override
	protected final Dialog createDialog() {
		ProgressDialog dialog = new ProgressDialog(activity);
		// Not cancelable, so the dialog stays up until the save result arrives.
		dialog.setCancelable(false);
		dialog.setMessage(activity.getResources().getString(R.string.saveform_saving));
		return dialog;
	}
}
