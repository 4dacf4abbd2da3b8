/*
 * Handles the dismiss button of the region error dialog by closing the fragment it was built with.
 */
package com.teldaren.android;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	final RegionErrorDialogFragment fragment;
	DismissDialogListener(RegionErrorDialogFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		fragment.dismiss();
	}
}
