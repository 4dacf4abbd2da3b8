/*
 * Shows a non-cancelable, indeterminate importing dialog while a VCF import task runs. On
 * completion it alerts either the error or a success message. It then reloads the contacts in both
 * cases.
 */
package com.teldaren.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.teldaren.app.common.ImmediateDialogListener;
import com.teldaren.app.common.VcfImportResult;

final class ImportResultCallback extends ImmediateDialogListener {
	final AddressBookActivity activity;

	private ProgressDialog progressDialog;

	ImportResultCallback(AddressBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleResult(Object result) {
		// The result must be a `VcfImportResult`; any other type throws `ClassCastException`.
		VcfImportResult vcfImportResult = (VcfImportResult) result;
		super.handleResult(vcfImportResult);

		// A single builder is chosen by whether an error is present, so exactly one alert is
		// shown.
		AlertDialog.Builder completionAlertBuilder = (vcfImportResult.error != null) ? new AlertDialog.Builder(
				activity).setMessage(String.format(
				activity.getString(R.string.common_errorFmt),
				vcfImportResult.error.getMessage()))
				: new AlertDialog.Builder(activity)
						.setMessage(R.string.addressbook_imported);

		completionAlertBuilder.show();

		// Contacts are reloaded after both outcomes, so the list reflects whatever the import left
		// behind.
		activity.reloadContacts();
	}

	@Override
	protected Dialog createDialog() {

		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(true);
		// The dialog can't be dismissed, which keeps the user waiting until the import reports
		// back.
		progressDialog.setCancelable(false);
		progressDialog.setMessage(activity.getResources().getString(
				R.string.addressbook_importing));
		return progressDialog;
	}

}
