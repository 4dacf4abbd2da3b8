/*
 * Keeps one process-wide instance that owns a PurgeThread. Each initialize call creates the
 * instance on first use, holding the application context, and starts a new thread unless the
 * current one has not yet terminated.
 */
package com.teldaren.app.common;

import android.content.Context;

@SuppressWarnings("WeakerAccess")
public final class SyncScheduler {
    private static SyncScheduler instance = null;
    private Context appContext;
    private PurgeThread syncThread;
    private SyncScheduler(Context context) {
        appContext = context;
    }
    synchronized private void ensureSyncThread() {
        // A terminated Thread cannot be restarted, so a fresh one replaces it.
        if (syncThread != null && syncThread.getState() != Thread.State.TERMINATED) {
            return;
        }
        syncThread = new PurgeThread(appContext);
        syncThread.start();
    }
    synchronized public static void initialize(Context context) {
        if (instance == null) {
            instance = new SyncScheduler(context.getApplicationContext());
        }
        instance.ensureSyncThread();
    }
}
