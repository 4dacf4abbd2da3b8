/*
 * Applies a LoadStatusResult to MainActivity. It sets deviceStatus, logoutEnabled, the controls
 * and the status text, then routes the user by state. On READY it installs the new session,
 * schedules the heartbeat when coming from another state, and may offer an update. An error result
 * changes only the status text, and every other result ends by invalidating the options menu.
 */
package com.teldaren.android;

import android.app.AlertDialog;
import android.content.Intent;

import com.teldaren.app.common.BaseTaskListener;
import com.teldaren.app.common.DataAccess;
import com.teldaren.app.common.FileUtils;
import com.teldaren.app.common.HeartbeatService;

/**
 * Takes the state that LoadStatusTask worked out and sends the user where it leads: activation,
 * login, or the ready home screen (which also starts the background heartbeat).
 */
final class StatusLoadCallback extends BaseTaskListener {
    private final MainActivity activity;

    StatusLoadCallback(MainActivity a) {
        this.activity = a;
    }

    @Override
    public final void handleResult(Object rawResult) {
        final LoadStatusResult result = (LoadStatusResult) rawResult;
        super.handleResult(result);

        // Returning here leaves deviceStatus, logoutEnabled and the options menu as they were, so
        // a failed reload after READY keeps the old state.
        if (result.error != null) {
            this.activity.statusText.setText(String.format(this.activity.getString(R.string.common_errorFmt),
                result.error.getMessage()));
            return;
        }

        // The old state must be read before it is overwritten; the heartbeat check below compares
        // against it.
        final AppState previous = this.activity.deviceStatus;
        this.activity.deviceStatus = result.state;
        // LoadStatusTask leaves the state UNKNOWN only when it caught an exception, and that case
        // returned above, so the default branch handles READY.
        switch (result.state) {
        case NOT_ACTIVATED:
        {
            this.activity.logoutEnabled = false;
            this.activity.setControlsEnabled(false);
            this.activity.statusText.setText(this.activity.getString(R.string.main_notActivated));
            // The status line stays enabled, so a tap sends the user to activation again through
            // StatusButtonListener.
            this.activity.statusText.setEnabled(true);
            final Intent intent = new Intent(this.activity, ActivateActivity.class);
            // NEW_TASK together with CLEAR_TASK clears the current task, so back from activation
            // does not return to this home screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.activity.startActivity(intent);
            break;
        }
        case LOGIN_REQUIRED:
            this.activity.logoutEnabled = false;
            this.activity.showLoginRequired();
            break;
        default:
        {
            // The session is replaced before the controls are enabled. Listeners read userSettings
            // at tap time, so they use this session.
            this.activity.userSettings = result.session;
            this.activity.logoutEnabled = true;
            this.activity.setControlsEnabled(true);
            // Example: with no completed contact, the line shows main_statusNever; otherwise it
            // shows the relative form of lastContact.
            final String lastContact = result.lastContact == null
                ? this.activity.getString(R.string.main_statusNever)
                : FileUtils.formatRelativeDate(result.lastContact, this.activity.getApplicationContext());
            this.activity.statusText.setText(String.format(this.activity.getString(R.string.main_statusReadyFmt),
                result.userName, lastContact));

            // Background sync (updates, downloads, uploads, GPS, draft sync) runs from the heartbeat.
            // Scheduled when the screen becomes ready, not on every data update the heartbeat brings.
            if (previous != AppState.READY)
                HeartbeatService.scheduleHeartbeat(this.activity.getApplicationContext());

            // recordUpdateNotification is called as the prompt is shown, before the user answers
            // yes or no.
            if (result.updateLink != null) {
                DataAccess.getInstance(this.activity).recordUpdateNotification();
                new AlertDialog.Builder(this.activity).setMessage(R.string.main_updateAvailable)
                    .setPositiveButton(R.string.dialog_yes, new UpdatePromptListener(this.activity, result.updateLink))
                    .setNegativeButton(R.string.dialog_no, null).show();
            }
            break;
        }
        }
        // Reached after every non-error state, so the options menu is prepared again once
        // logoutEnabled has changed.
        this.activity.invalidateOptionsMenu();
    }
}
