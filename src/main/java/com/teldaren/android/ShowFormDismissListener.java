/*
 * Dismiss button listener for the sent form screen; it does nothing beyond the dialog's own close
 * on click.
 */
package com.teldaren.android;

import android.content.DialogInterface;

final class ShowFormDismissListener implements DialogInterface.OnClickListener {
	final ShowSentFormActivity activity;
	
	ShowFormDismissListener(ShowSentFormActivity activity) {
		this.activity = activity;
	}
		
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		//no-op
	}
}
