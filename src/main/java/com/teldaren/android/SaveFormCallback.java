package com.teldaren.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.teldaren.app.common.ImmediateDialogListener;
import com.teldaren.app.common.PdfTaskResult;

/**
 * Shows a progress dialog while the sent form chosen on the home screen is saved as a PDF, then
 * one message for the outcome.
 */
final class SaveFormCallback extends ImmediateDialogListener {

	final MainActivity activity;

	SaveFormCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleResult(Object _result) {
		PdfTaskResult result = (PdfTaskResult)_result;
		super.handleResult(result);

		AlertDialog.Builder builder;
		if (result.error != null) {
			builder = new AlertDialog.Builder(activity).setMessage(String.format(
					activity.getString(R.string.common_errorFmt), result.error.getMessage()));
		} else if (result.success) {
			builder = new AlertDialog.Builder(activity).setMessage(
					String.format(activity.getString(R.string.saveform_successFmt), result.path))
					.setPositiveButton(activity.getString(R.string.dialog_ok), null);
		} else {
			builder = new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.saveform_error))
					.setPositiveButton(activity.getString(R.string.dialog_ok), null);
		}
		builder.show();
	}

	@Override
	protected final Dialog createDialog() {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setCancelable(false);
		dialog.setMessage(activity.getResources().getString(R.string.saveform_saving));
		return dialog;
	}
}
