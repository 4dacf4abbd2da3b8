/*
 * Listens for broadcasts while bound to a form list screen and reloads that screen's data.
 */
package com.teldaren.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver that refreshes the form list.
 */
final class DataUpdateReceiver extends BroadcastReceiver {
    /*************************************************************************** Fields
     *************************************************************************/
    private final FormListActivity activity;

    /*************************************************************************** Methods
     *************************************************************************/

    DataUpdateReceiver(FormListActivity a) {
        this.activity = a;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // If the action is the "update complete", reload spinner.
        final String action = intent.getAction();
        // Only the data-update-complete action reloads the project filter; any other action skips
        // straight to the list refresh.
        if ("com.teldaren.android.intent.action.DATA_UPDATE_COMPLETE".equals(action)) {
            this.activity.filterAdapter.refresh();
        }

        // Runs for every broadcast this receiver gets, whatever the action, so the form list is
        // always reloaded.
        FormListActivity.refreshList(this.activity);
    }

}
