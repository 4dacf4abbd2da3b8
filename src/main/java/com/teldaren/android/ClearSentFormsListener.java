/*
 * Deletes every stored sent form when the dialog's button is clicked. It then refreshes the
 * sent-forms list so the removed entries disappear.
 */
package com.teldaren.android;

import android.content.DialogInterface;

import com.teldaren.app.common.DataAccess;

import java.util.UUID;

final class ClearSentFormsListener implements DialogInterface.OnClickListener {
	final SentFormsListActivity activity;
	
	ClearSentFormsListener(SentFormsListActivity activity) {
		this.activity = activity;
	}
		
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		DataAccess data = DataAccess.getInstance(activity.getApplicationContext());
		// The ids are fetched once and then deleted one at a time; the list is refreshed only
		// after the whole loop ends.
		for (UUID id: data.getSentFormIds()) {
			data.deleteResource(id);
		}
		activity.adapter.refresh();
	}
}
