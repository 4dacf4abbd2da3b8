/*
 * OK button listener for the save success alert; it performs no action and keeps its owning
 * callback.
 */
package com.teldaren.android;

import android.content.DialogInterface;

final class SentFormsSuccessListener implements DialogInterface.OnClickListener {
	final SentFormsSaveCallback owner;
	
	SentFormsSuccessListener(SentFormsSaveCallback owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		//no-op
	}
}
