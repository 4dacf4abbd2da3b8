/*
 * Keeps `DraftListActivity` current when a broadcast arrives. Every received intent reloads the
 * drafts. The project filter adapter is refreshed first, but only for the data-update-complete
 * action.
 */
package com.teldaren.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DataUpdateReceiver4 extends BroadcastReceiver {
	final DraftListActivity activity;

	DataUpdateReceiver4(DraftListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.teldaren.android.intent.action.DATA_UPDATE_COMPLETE".equals(intent.getAction())) {
			activity.filterAdapter.refresh();
		}

		// This reload runs whatever the action, including the data-update-complete one.
		activity.reloadDrafts();
	}
}
