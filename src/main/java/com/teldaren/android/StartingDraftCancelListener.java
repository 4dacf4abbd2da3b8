/*
 * Cancel button handler for the starting-draft dialog. It calls cancelClaim on the dialog's target
 * ClaimWorkflowFragment.
 */
package com.teldaren.android;

import android.content.DialogInterface;

final class StartingDraftCancelListener implements DialogInterface.OnClickListener {
	StartingDraftCancelListener(StartingDraftDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		((ClaimWorkflowFragment) dialog.getTargetFragment()).cancelClaim();
	}

	final StartingDraftDialogFragment dialog;
}
