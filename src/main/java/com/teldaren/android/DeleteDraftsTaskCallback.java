/*
 * Reports a `DeleteDraftTask` through a non-cancelable progress dialog built by `createDialog`.
 * When the task finishes it either alerts the error or reloads the draft list. `progressDialog` is
 * assigned only inside `createDialog`, which is why `onProgress` checks it for null.
 */
package com.teldaren.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.teldaren.app.common.DelayedDialogListener;
import com.teldaren.app.common.DeleteDraftResult;

final class DeleteDraftsTaskCallback extends DelayedDialogListener {
	final DraftListActivity activity;

	private ProgressDialog progressDialog;

	DeleteDraftsTaskCallback(DraftListActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Dialog createDialog() {
		progressDialog = new ProgressDialog(activity);
		// The dialog can't be dismissed, so the user can't interact with the list while deletion
		// is still running.
		progressDialog.setCancelable(false);
		progressDialog.setMessage(activity.getResources().getString(R.string.draftlist_deleting));
		return progressDialog;
	}

	@Override
	public void handleResult(Object result) {
		DeleteDraftResult deleteDraftResult = (DeleteDraftResult) result;
		super.handleResult(deleteDraftResult);
		
		// On error the method returns after the alert, so the drafts are not reloaded.
		if (deleteDraftResult.exception != null) {
			new AlertDialog.Builder(activity)
					.setMessage(
							String.format(
									activity.getString(R.string.common_errorFmt),
									deleteDraftResult.exception.getMessage()))
					.show();
			
			return;
		}
		
		activity.reloadDrafts();
	}
	
	@Override
	public void onProgress(Object[] p) {
		// Progress arrives as [current, max]; for example [2, 5] shows 2 of 5 drafts.
		Integer[] progressParams = (Integer[]) p;
		
		super.onProgress(new Integer[0]);
		
		// `progressDialog` stays null until `createDialog` has run, so any progress reported
		// before then is dropped.
		if (progressDialog != null) {
			progressDialog.setIndeterminate(false);
			progressDialog.setMax(progressParams[1]);
			progressDialog.setProgress(progressParams[0]);
		}
	}
}
