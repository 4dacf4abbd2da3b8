/*
 * Shows the same non-cancelable exporting dialog while a task runs. On completion it reports
 * either success or the error in an alert. Unlike `ExportProgressCallback`, it leaves the contact
 * selection and list untouched.
 */
package com.teldaren.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.teldaren.app.common.ImmediateDialogListener;
import com.teldaren.app.common.StringResult;

final class ExportResultCallback extends ImmediateDialogListener {
	final AddressBookActivity activity;

	private ProgressDialog progressDialog;

	ExportResultCallback(AddressBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleResult(Object result) {
		// The result must be a `StringResult`; any other type throws `ClassCastException`.
		StringResult stringResult = (StringResult) result;
		super.handleResult(stringResult);

		// On success the result's string value fills the placeholder in the `addressbook_exported`
		// message.
		if (stringResult.error == null) {
			new AlertDialog.Builder(activity)
					.setMessage(
							String.format(
									activity.getString(R.string.addressbook_exported),
									stringResult.value)).show();
		} else {
			// On failure the error message fills `common_errorFmt` instead.
			new AlertDialog.Builder(activity).setMessage(
					String.format(activity.getString(R.string.common_errorFmt),
							stringResult.error.getMessage())).show();
		}

	}

	@Override
	protected Dialog createDialog() {

		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The dialog stays indeterminate because no progress counts are fed to it here.
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(activity.getResources().getString(
				R.string.addressbook_exporting));
		return progressDialog;
	}

}
