/*
 * Message dialog shown while the claim's new draft is being created. Its Cancel button cancels the
 * claim through the target fragment, which must be set before the dialog is shown.
 */
package com.teldaren.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public final class StartingDraftDialogFragment extends DialogFragment {
	public static StartingDraftDialogFragment newInstance() {
		return new StartingDraftDialogFragment();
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
				.setMessage(R.string.scriptclaimworkflow_startingDraft)
				.setCancelable(false)
				.setNeutralButton(R.string.common_cancel, new StartingDraftCancelListener(this));

		return builder.create();
	}
}
