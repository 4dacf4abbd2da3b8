/*
 * Reloads the main screen's draft lists for any broadcast it receives.
 */
package com.teldaren.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver that reloads the drafts.
 */
final class MainRefreshReceiver extends BroadcastReceiver {
    /*************************************************************************** Fields
     *************************************************************************/
    private final MainActivity activity;

    /*************************************************************************** Methods
     *************************************************************************/

    MainRefreshReceiver(MainActivity a) {
        // Bound to one activity, so the refresh always targets the screen that registered this
        // receiver.
        this.activity = a;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Reload the drafts.
        this.activity.refreshAdapters();
    }
}
