/*
 * Schedules a repeating wakeup alarm that starts this service. Each service instance runs one
 * ServiceStartupTask on the thread-pool executor, while a partial wake lock taken in onCreate and
 * released in onDestroy keeps the CPU awake.
 */
package com.teldaren.app.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;

public class HeartbeatService extends Service {
    /** repeat interval of the heartbeat alarm */
    private static final long HEARTBEAT_INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

    private ServiceStartupTask heartbeatTask;
    private PowerManager.WakeLock wakeLock;

    public static void scheduleHeartbeat(Context context) {
        Intent i = new Intent(context, HeartbeatService.class);
        AlarmManager am = (AlarmManager)context.getSystemService(ALARM_SERVICE);

        // A trigger time of 0 on the elapsed-realtime clock is already past, so the first alarm is
        // due at once. The same intent yields a matching PendingIntent, so calling this again
        // replaces the earlier alarm.
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                0, HEARTBEAT_INTERVAL, PendingIntent.getService(context, 0, i, 0));

        context.startService(i);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
        this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "HeartbeatService");
        this.wakeLock.acquire();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.wakeLock != null) {
            this.wakeLock.release();
            this.wakeLock = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later start commands while this instance lives do not run a second task.
        if (this.heartbeatTask == null) {
            this.heartbeatTask = new ServiceStartupTask(this);
            heartbeatTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        return START_NOT_STICKY;
    }
}
