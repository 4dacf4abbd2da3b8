/*
 * Cancel button handler for the claiming dialog. It calls cancelClaim on the dialog's target
 * fragment, which must be a ClaimWorkflowFragment.
 */
package com.teldaren.android;

import android.content.DialogInterface;

final class ClaimingCancelListener implements DialogInterface.OnClickListener {
	ClaimingCancelListener(ClaimingDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		((ClaimWorkflowFragment) dialog.getTargetFragment()).cancelClaim();
	}

	final ClaimingDialogFragment dialog;
}
