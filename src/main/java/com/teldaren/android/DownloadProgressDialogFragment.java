/*
 * Progress dialog shown while a sent form's PDF downloads. It starts indeterminate until progress
 * updates switch it to a determinate bar, and its neutral button cancels the download.
 */
package com.teldaren.android;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

public final class DownloadProgressDialogFragment extends DialogFragment {
	
	public static DownloadProgressDialogFragment newInstance() {
		return new DownloadProgressDialogFragment();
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
		ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setIndeterminate(true);
		
		pd.setCancelable(false);  // Don't want back button to dismiss the dialog
		pd.setMessage(getResources().getString(R.string.scriptshowsentform_downloading));
		pd.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.common_cancel), new DownloadCancelListener(this));
		
		return pd;
	}
}
