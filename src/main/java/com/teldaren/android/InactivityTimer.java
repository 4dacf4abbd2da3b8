package com.teldaren.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.teldaren.app.common.DataAccess;

/**
 * Logs the user out after a set number of idle minutes. start reads the timeout setting and the
 * last activity time saved in shared preferences, and logs out at once if that time is already too
 * old. reschedule stamps the current time and posts a single delayed logout on a Handler. Any
 * recorded activity pushes the deadline back, and stop cancels the pending logout.
 */
public final class InactivityTimer {
    /*************************************************************************** Fields
     *************************************************************************/
    private static final String PREF_ACTIVITY_TIMESTAMP = "com.teldaren.app.common.DataAccess.InactivityTimer.PREF_ACTIVITY_TIMESTAMP";

    /**
     * Activity to track.
     */
    private Activity activity = null;

    /**
     * Timer handler.
     */
    private Handler handler = null;

    /**
     * The number of minutes after which the inactivity timer will auto logout.
     */
    private int timeoutMinutes;

    /**
     * If the inactivity timer should be running.
     */
    private boolean running;

    /**
     * The inactivity event handler.
     */
    private InactivityTimeoutRunnable timeoutTask;

    /*************************************************************************** Methods
     *************************************************************************/

    public static void recordActivity(Context context){
        // Static, so login code can stamp activity before any timer exists. The key is shared with
        // start, which reads it.
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(PREF_ACTIVITY_TIMESTAMP, System.currentTimeMillis()).apply();
    }

    /**
     * The Handler is tied to the looper of the thread that builds the timer, and the logout runs
     * on that thread.
     */
    public InactivityTimer(Activity a){
        this.activity = a;
        this.handler = new Handler();
        this.timeoutTask = new InactivityTimeoutRunnable(this);
    }

    final void logout(){
        // Clears all stored data before moving to the login screen.
        DataAccess.getInstance(this.activity).clearAllData();

        // Go to Login activity and clear the stack.
        final Intent intent = new Intent(this.activity, LoginActivity.class);
        // Clearing the task removes every screen behind the login screen, so Back cannot return to
        // them after logout.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.activity.startActivity(intent);
    }

    /**
     * Reads timeout information from persistent storage and starts the inactivity timer if configured to do so.
     */
    public final void start(){
        // Read saved settings.
        final DataAccess da = DataAccess.getInstance(this.activity);
        final Integer timeoutSetting = da.getIntegerSettingValue("InactivityTimeoutMinutes");
        // A missing setting or a value of zero or less turns auto-logout off. Later reschedule
        // calls still record activity but post no timer.
        if ((timeoutSetting == null) || (timeoutSetting <= 0)) {
            this.running = false;
        } else {
            this.timeoutMinutes = timeoutSetting;
            this.running = true;

            // Read last activity timestamp.
            final long lastActivityTimestamp = PreferenceManager.getDefaultSharedPreferences(this.activity)
                .getLong(PREF_ACTIVITY_TIMESTAMP, 0L);

            // Log out if the timeout has already elapsed since the last recorded activity.
            final long elapsedMilliseconds = System.currentTimeMillis() - lastActivityTimestamp;
            // The cast to long comes before multiplying, so large values do not overflow int. With
            // 15 minutes the limit is 900,000 ms, and 35,792 minutes would already pass the int
            // range. If no timestamp was ever saved, the default is 0, the elapsed time is the
            // whole clock value, and the user is logged out.
            final long elapsedTimeoutMilliseconds = ((long) this.timeoutMinutes) * 60L * 1000L;
            if (elapsedMilliseconds > elapsedTimeoutMilliseconds) {
                this.logout();
            }
        }

        // Runs on every path, including after an immediate logout, so the current time is recorded
        // and a new timer is posted whenever the timer is running.
        this.reschedule();
    }

    public final void stop(){
        // Cancels only the pending logout. running and the saved timestamp are left alone, so a
        // later start or reschedule begins again.
        this.handler.removeCallbacks(this.timeoutTask);
    }

    /**
     * Records activity and reschedules the inactivity timer to fire timeout minutes from now.
     */
    public final void reschedule() {
        // The time is recorded before rescheduling, so a later start measures idle time from this
        // call.
        recordActivity(this.activity);

        // Cancel outstanding timer event (if any).
        this.handler.removeCallbacks(this.timeoutTask);

        // The old callback is removed first, so only one logout is pending at a time and repeated
        // calls move the deadline rather than adding more.
        if (this.running) {
            // Schedule timer to fire after timeoutMinutes.
            final long timeoutMilliseconds = ((long) this.timeoutMinutes) * 60L * 1000L;
            this.handler.postDelayed(this.timeoutTask, timeoutMilliseconds);
        }
    }
}
