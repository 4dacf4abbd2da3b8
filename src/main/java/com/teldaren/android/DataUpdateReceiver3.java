/*
 * Receives broadcasts for the sent-forms screen. Every broadcast refreshes the sent list, and the
 * update-complete action also refreshes the project filter.
 */
package com.teldaren.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DataUpdateReceiver3 extends BroadcastReceiver {
	final SentFormsListActivity activity;
	
	DataUpdateReceiver3(SentFormsListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Putting the literal first means a null action just fails the test instead of throwing.
		if ("com.teldaren.android.intent.action.DATA_UPDATE_COMPLETE".equals(intent.getAction())) {
			activity.filterAdapter.refresh();
		}
		activity.adapter.refresh();
	}
}
