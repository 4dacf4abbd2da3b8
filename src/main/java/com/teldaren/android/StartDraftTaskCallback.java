/*
 * Listener for a background draft start. It shows a non-cancelable progress dialog, then either an
 * alert with the error message or opens EditDraftActivity for the new draft.
 */
package com.teldaren.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.teldaren.app.common.ImmediateDialogListener;
import com.teldaren.app.common.StartDraftWithSmartFillResult;

final class StartDraftTaskCallback extends ImmediateDialogListener {
	final SentFormsListActivity activity;
	
	StartDraftTaskCallback(SentFormsListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void handleResult(Object _result) {
		// Runs on the UI thread, so dialogs can be shown directly
		StartDraftWithSmartFillResult result = (StartDraftWithSmartFillResult)_result;
		super.handleResult(result);
		if (result.error != null) {
			new AlertDialog.Builder(activity)
				.setMessage(String.format(activity.getString(R.string.common_errorFmt),
						result.error.getMessage())).show();						
		} else {
			// start the edit draft activity
			Intent intent = new Intent(activity, EditDraftActivity.class);
			// The activity's launch parameters are written to the intent first, and then the new
			// draft id is added as the draftId extra.
			activity.launchParams.writeToIntent(intent);
			intent.putExtra("draftId", result.draftId);
			activity.startActivity(intent);
		}
	}
	
	@Override
	protected final Dialog createDialog() {
		ProgressDialog dialog = new ProgressDialog(activity);
		// Not cancelable, so the user waits for the draft result before doing anything else.
		dialog.setCancelable(false);
		dialog.setMessage(activity.getResources().getString(R.string.formlist_msgStartingDraft));
		return dialog;		
	}
}
