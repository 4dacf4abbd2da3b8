/*
 * Non-cancelable searching dialog whose only button cancels the running search through
 * SearchCancelListener.
 */
package com.teldaren.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public final class SearchProgressDialogFragment extends DialogFragment {
	
	public static SearchProgressDialogFragment newInstance() {
		return new SearchProgressDialogFragment();
	}
	
	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		// Set on the fragment as well as the dialog, because DialogFragment applies its own
		// cancelable flag to the dialog it shows.
		setCancelable(false);
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle bundle) {
		AlertDialog progressDialog = new AlertDialog.Builder(getActivity())
		.setMessage(R.string.scriptshowsentform_searching)
		.setCancelable(false)
		.setNeutralButton(R.string.common_cancel, new SearchCancelListener(this))
		.create();
		
		return progressDialog;
	}
}
