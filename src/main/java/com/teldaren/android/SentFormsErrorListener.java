/*
 * OK button listener for the save error alert; it performs no action and keeps its owning
 * callback.
 */
package com.teldaren.android;

import android.content.DialogInterface;

final class SentFormsErrorListener implements DialogInterface.OnClickListener {
	final SentFormsSaveCallback owner;
	
	SentFormsErrorListener(SentFormsSaveCallback owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		//no-op
	}
}
