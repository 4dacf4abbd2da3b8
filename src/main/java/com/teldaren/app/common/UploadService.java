/*
 * Keeps uploads running on a single background UploadThread inside a service that holds a partial
 * wake lock for its whole lifetime. Each start releases the starting receiver's wake lock and
 * launches a thread only when none is alive. Clients may also bind to the service through
 * UploadBinder.
 */
package com.teldaren.app.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;

public class UploadService extends Service
{
	/*****************************************************************************************************
	 **************************************** SERVICE BINDER *********************************************
	 ****************************************************************************************************/
	
	@Override
	public IBinder onBind(Intent intent)
	{
		// Each bind returns a new UploadBinder built around this service.
		return new UploadBinder(this);
	}
	
	/*****************************************************************************************************
	 ***************************************** SERVICE LIFECYCLE *****************************************
	 ****************************************************************************************************/
	
	private PowerManager.WakeLock wakeLock;
	DataAccess dataStore;
	
	/*
	 * Called when the service is created
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
		dataStore = DataAccess.getInstance(getApplicationContext());
		PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, UploadService.class.getSimpleName());
		// Held from creation until onDestroy, across any number of starts.
		wakeLock.acquire();
	}
	
	/*
	 * Called when the service is destroyed
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	/*****************************************************************************************************
	 ************************************** UPLOAD THREAD ************************************************
	 ****************************************************************************************************/
	
	private volatile UploadThread uploadThread;
	
	/*
	 * Starts the upload thread unless one is already running
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		//Release the wake lock held by the starting receiver
		if (intent != null) {
			WakefulBroadcastReceiver.completeWakefulIntent(intent);
		}

		// Unlike UpdateService there is no force option: a start while a thread is alive is
		// ignored without any reply.
		if (uploadThread == null || !uploadThread.isAlive()) {
			uploadThread = new UploadThread(this, (byte) 0);
			uploadThread.start();
		}
		
		// A sticky restart delivers a null intent, which the check above tolerates.
		return START_STICKY;
	}
}
