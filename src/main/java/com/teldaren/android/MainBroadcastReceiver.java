/*
 * Reacts to broadcasts on the main screen. On tablets it reloads the project filter and the draft
 * lists; on every device it reloads the status through the form store.
 */
package com.teldaren.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver that refreshes the tablet views and then runs the status load task.
 */
final class MainBroadcastReceiver extends BroadcastReceiver {
    /*************************************************************************** Fields
     *************************************************************************/
    private final MainActivity activity;

    /*************************************************************************** Methods
     *************************************************************************/

    MainBroadcastReceiver(MainActivity a) {
        // Holds the screen this receiver updates; it is used for every broadcast it receives.
        this.activity = a;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // If running on a tablet, reload spinner if a data update has completed and
        // reload the drafts.
        final MainActivity callbackActivity = this.activity;
        // The list refresh runs only on tablet-sized screens, so on phones only the status load
        // below happens.
        if (LayoutUtils.isTablet(callbackActivity)) {
            final String updateAction = intent.getAction();
            // The project filter is reloaded only for the data-update-complete action, but the
            // drafts are reloaded for any action.
            if ("com.teldaren.android.intent.action.DATA_UPDATE_COMPLETE".equals(updateAction)) {
                this.activity.filterAdapter.refresh();
            }

            this.activity.refreshAdapters();
        }

        // Load the status.
        this.activity.formStore.execute(LoadStatusTask.class.getCanonicalName(),
            new LoadStatusTask(this.activity.getApplicationContext()), new StatusLoadCallback(this.activity), new Void[0]);
    }
}
