/*
 * Message dialog shown while the claim request runs. Its Cancel button cancels the claim through
 * the target fragment, which must be set before the dialog is shown.
 */
package com.teldaren.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public final class ClaimingDialogFragment extends DialogFragment {
	public static ClaimingDialogFragment newInstance() {
		return new ClaimingDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, Back or an outside touch would close the dialog without calling
		// cancelClaim.
		setCancelable(false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setMessage(R.string.scriptclaimworkflow_claiming)
				.setCancelable(false)
				.setNeutralButton(R.string.common_cancel, new ClaimingCancelListener(this));

		return builder.create();
	}
}
