/*
 * Queues resource downloads requested by intent and holds a partial wake lock from onCreate to
 * onDestroy. The static helpers start the service through WakefulBroadcastReceiver. onStartCommand
 * posts each intent and its start id to a DownloadHandler running on a dedicated HandlerThread.
 * downloadResource keeps the pending list in priority order, and onRequestHandled keeps one
 * download thread running. Both methods are synchronized on the service instance, so calls from
 * different threads see a consistent queue.
 */
package com.teldaren.app.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DownloadService extends Service {
    private static final String LOG_TAG = "DownloadService";
    private static final String INTENT_KEY_ACTION = "INTENT_KEY_ACTION";
    private static final String INTENT_KEY_PRIORITY = "INTENT_KEY_PRIORITY";
    private static final String INTENT_KEY_RESOURCE_KEY = "INTENT_KEY_RESOURCE_KEY";
    private static final String INTENT_KEY_RESULT_RECEIVER = "INTENT_KEY_RESULT_RECEIVER";

    private static final String ACTION_DOWNLOAD_WAITING_RESOURCES = "ACTION_DOWNLOAD_WAITING_RESOURCES";
    private static final String ACTION_DOWNLOAD_RESOURCE = "ACTION_DOWNLOAD_RESOURCE";

    DataAccess database;
    private Looper looper;
    private DownloadHandler handler;
    /**
     * Raw list of Manifest entries with the highest priority first; among equal priorities,
     * earlier requests stay ahead.
     */
    List pending;
    /**
     * When set, a request for the same resource key only adds its receiver here instead of queuing
     * a second entry.
     */
    Manifest currentDownload;
    private PowerManager.WakeLock wakeLock;
    Thread downloadThread;
    int lastStartId;

    /**
     * Keeps at most one live download thread. The start id is recorded even when the running
     * thread is reused.
     */
    synchronized void onRequestHandled(int startId) {
        Log.d(LOG_TAG, String.format("startDownloadThread %d", startId));
        if (downloadThread != null && downloadThread.isAlive()) {
            Log.d(LOG_TAG, "download thread already running");
        } else {
            downloadThread = new Thread(new DownloadRunnable(this, (byte) 0));
            downloadThread.start();
            Log.d(LOG_TAG, "download thread started");
        }
        this.lastStartId = startId;
    }

    public static void startWaitingDownloads(Context context) {
        Log.d(LOG_TAG, "startWaitingDownloads");

        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(INTENT_KEY_ACTION, ACTION_DOWNLOAD_WAITING_RESOURCES);

        WakefulBroadcastReceiver.startWakefulService(context, intent);
    }

    public static void startDownload(Context context, UUID resourceId, ResultReceiver receiver) {
        Log.d(LOG_TAG, String.format("startDownload: %s", resourceId));

        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(INTENT_KEY_ACTION, ACTION_DOWNLOAD_RESOURCE);
        intent.putExtra(INTENT_KEY_RESOURCE_KEY, resourceId.toString());
        // Fixed priority of 10, so this request moves ahead of any pending entry with a lower
        // priority.
        intent.putExtra(INTENT_KEY_PRIORITY, 10);
        intent.putExtra(INTENT_KEY_RESULT_RECEIVER, receiver);
        WakefulBroadcastReceiver.startWakefulService(context, intent);
    }

    // adds the resource to the pending list, which stays ordered by descending priority
    synchronized void downloadResource(UUID resourceKey, int priority, ResultReceiver receiver) {
        if (currentDownload != null && currentDownload.resourceKey.equals(resourceKey)) {
            if (receiver != null) {
                currentDownload.receivers.add(receiver);
            }
            return;
        }

        Manifest manifest = null;
        int k = -1;
        // Linear search for an existing entry. k keeps its index, or -1 when the key is new.
        // manifest is reset to null on each miss, so after the loop it is non-null only on a
        // match.
        for(int i = 0; i < pending.size(); ++i) {
            manifest = (Manifest)pending.get(i);
            if (manifest.resourceKey.equals(resourceKey)) {
                k = i;
                break;
            }
            manifest = null;
        }

        int insertAt;
        if (manifest == null) {
            manifest = new Manifest();
            manifest.resourceKey = resourceKey;
            manifest.priority = priority;
            manifest.receivers = new ArrayList<ResultReceiver>();
            insertAt = pending.size();
        } else {
            // A repeated request never lowers an entry's priority.
            manifest.priority = Math.max(manifest.priority, priority);
            insertAt = k;
        }

        if (receiver != null) {
            manifest.receivers.add(receiver);
        }

        // Walks left past each entry whose priority is strictly lower than the requested one, so
        // ties keep arrival order. For example, with priorities [10, 5, 5] a new entry of 7 starts
        // at 3, passes both 5s and stops at 1, giving [10, 7, 5, 5].
        for (; insertAt > 0 && priority > ((Manifest)pending.get(insertAt - 1)).priority; --insertAt) {}

        // When the position is unchanged nothing moves. Otherwise the old slot is removed first,
        // which works because insertAt only moves down from k and so never exceeds it.
        if (insertAt != k) {
            if (k != -1) {
                pending.remove(k);
            }
            pending.add(insertAt, manifest);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "onCreate");

        HandlerThread thread = new HandlerThread("DownloadService");
        thread.start();
        this.looper = thread.getLooper();
        this.handler = new DownloadHandler(this, this.looper);

        PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
        this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOG_TAG);
        // Held for the life of the service, which keeps the CPU awake after onStartCommand
        // releases the broadcast's lock with completeWakefulIntent.
        wakeLock.acquire();

        this.pending = new ArrayList<Manifest>();
        this.database = DataAccess.getInstance(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "onDestroy");

        looper.quit();
        wakeLock.release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(LOG_TAG, String.format("onStartCommand %d", startId));

        Message message = handler.obtainMessage();
        message.obj = intent;
        message.arg1 = startId;
        handler.sendMessage(message);

        WakefulBroadcastReceiver.completeWakefulIntent(intent);

        // The system does not recreate the service after killing it unless intents are still
        // waiting for delivery, and the in-memory pending list is lost with it.
        return Service.START_NOT_STICKY;
    }

    // Called by the download thread under the lock when the queue is empty and it is about to
    // exit, so the next request starts a new thread.
    void cleanUp() {
        downloadThread = null;
    }

}
