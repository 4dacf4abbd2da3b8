/*
 * Shows a non-cancelable, indeterminate horizontal progress dialog with the exporting message
 * while an address-book task runs. On completion it alerts any error. Then, whether or not there
 * was an error, it clears `selectedContacts` and reloads the contacts.
 */
package com.teldaren.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.teldaren.app.common.DeleteDraftsResult;
import com.teldaren.app.common.ImmediateDialogListener;

final class ExportProgressCallback extends ImmediateDialogListener {
	final AddressBookActivity activity;

	private ProgressDialog progressDialog;

	ExportProgressCallback(AddressBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleResult(Object result) {
		// The result must be a `DeleteDraftsResult`; any other type throws `ClassCastException`.
		DeleteDraftsResult deleteDraftResult = (DeleteDraftsResult) result;
		super.handleResult(deleteDraftResult);

		if (deleteDraftResult.error != null) {
			new AlertDialog.Builder(activity)
					.setMessage(
							String.format(
									activity.getString(R.string.common_errorFmt),
									deleteDraftResult.error.getMessage()))
					.show();
		}

		// This runs after an error as well, so the selection is always emptied and the list
		// refreshed.
		activity.selectedContacts.clear();
		activity.reloadContacts();
	}

	@Override
	protected Dialog createDialog() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The dialog stays indeterminate because this class never updates it with counts.
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(activity.getResources().getString(
				R.string.addressbook_exporting));
		return progressDialog;
	}
}
