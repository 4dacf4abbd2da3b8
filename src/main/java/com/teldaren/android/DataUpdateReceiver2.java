package com.teldaren.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DataUpdateReceiver2 extends BroadcastReceiver {
    final PreFillListActivity activity;

    /**
     * Initializes a new instance of the DataUpdateReceiver2 class.
     * 
     * @param activity The host.
     */
    DataUpdateReceiver2(PreFillListActivity activity) {
        super();

        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the data-update-complete action refreshes the project list. Any broadcast received
        // still reloads the pre-fill list.
        if ("com.teldaren.android.intent.action.DATA_UPDATE_COMPLETE".equals(intent.getAction())) {
            // Refresh the project list.
            // ------------------------------------------------------------------------------------------
            activity.filterAdapter.refresh();
        }

        PreFillListActivity.refreshList(activity);
    }
}
