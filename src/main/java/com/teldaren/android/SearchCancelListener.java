/*
 * Cancel button of the search progress dialog, which cancels the target fragment's searchCall when
 * one exists; the target fragment must be a ScriptShowSentFormFragment for the cast to succeed.
 */
package com.teldaren.android;

import android.content.DialogInterface;

final class SearchCancelListener implements DialogInterface.OnClickListener {
	
	final SearchProgressDialogFragment dialog;
	
	SearchCancelListener(SearchProgressDialogFragment dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(DialogInterface dialogif, int i) {
		ScriptShowSentFormFragment ssff = (ScriptShowSentFormFragment)dialog.getTargetFragment();
		if (ssff.searchCall != null) {
			ssff.searchCall.cancel();
		}
	}
}
