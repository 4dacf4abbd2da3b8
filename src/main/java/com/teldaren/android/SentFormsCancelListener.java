/*
 * Cancel button listener for the sent-forms screen; it does nothing beyond the dialog's own close
 * on click.
 */
package com.teldaren.android;

import android.content.DialogInterface;

final class SentFormsCancelListener implements DialogInterface.OnClickListener {
	final SentFormsListActivity activity;
	
	SentFormsCancelListener(SentFormsListActivity activity) {
		this.activity = activity;
	}
		
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		//no-op
	}
}
