/*
 * Checks the device in the background and returns a LoadStatusResult. Each check returns as soon
 * as it decides, so the later fields stay unset. Any exception is caught into result.error, and
 * the partly filled result is still returned. This leaves StatusLoadCallback to show the error
 * instead of a state.
 */
package com.teldaren.android;

import android.content.Context;

import com.teldaren.app.common.DataAccess;
import com.teldaren.app.common.ListenableAsyncTask;
import com.teldaren.app.common.ServerContact;
import com.teldaren.app.common.SyncInfo;
import com.teldaren.app.common.User;
import com.teldaren.app.common.UserSession;

/**
 * Works out the device's state from the local store: no Device or Company row means not
 * activated, no User row means login required, else ready.
 */
final class LoadStatusTask extends ListenableAsyncTask {
    /** an update is offered at most once in this period */
    private static final long UPDATE_NOTIFICATION_INTERVAL = 24L * 60L * 60L * 1000L;

    private final Context context;

    LoadStatusTask(Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        final LoadStatusResult result = new LoadStatusResult();
        try {
            final DataAccess da = DataAccess.getInstance(this.context);
            // Activation is checked before the user. A device with a user row but no company
            // record still counts as NOT_ACTIVATED.
            if (da.getDevice() == null || da.getCompany() == null) {
                result.state = AppState.NOT_ACTIVATED;
                return result;
            }
            final User user = da.getCurrentUser();
            if (user == null) {
                result.state = AppState.LOGIN_REQUIRED;
                return result;
            }
            result.state = AppState.READY;
            result.session = UserSession.fromDevice(this.context);
            result.userName = user.userName;
            final ServerContact contact = da.getLastCompletedServerContact();
            // lastContact stays null when no server contact has completed; StatusLoadCallback then
            // shows its "never" text.
            result.lastContact = contact != null ? contact.endTime : null;

            // Offer an update when the server names a newer version than the installed one.
            final SyncInfo update = da.getAppUpdateInfo();
            // getPackageInfo throws when the package is not found. That exception reaches the
            // catch below and turns an otherwise READY result into an error result.
            final int installedVersion = this.context.getPackageManager()
                .getPackageInfo(this.context.getPackageName(), 0).versionCode;
            // Both conditions must hold: a higher version id, and either no timestamp or one more
            // than 86,400,000 ms ago. Example: installed 41, update 42 stamped 25 hours ago gives
            // a link; the same update stamped 23 hours ago gives none; update 41 never gives one.
            if (update != null && update.getId() > installedVersion
                && (update.getTimestamp() == null
                    || System.currentTimeMillis() - update.getTimestamp().getTime() > UPDATE_NOTIFICATION_INTERVAL)) {
                // the link for Honeycomb and later (the minimum SDK is above it)
                result.updateLink = update.getLabel();
            }
        } catch (Exception ex) {
            // The catch also covers failures after state was set to READY. The callback checks
            // error first, so such a result shows as an error.
            result.error = ex;
        }
        return result;
    }
}
