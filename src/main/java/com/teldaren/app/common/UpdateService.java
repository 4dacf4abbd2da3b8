/*
 * Runs updates on a background UpdateThread inside a started service that holds its own partial
 * wake lock from creation until destruction. Starts arrive through startUpdate via
 * WakefulBroadcastReceiver. onStartCommand releases the receiver's wake lock at once, while the
 * service's own lock stays held. It then either launches a thread or tells the caller that one is
 * already running.
 */
package com.teldaren.app.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.support.v4.content.WakefulBroadcastReceiver;

public class UpdateService extends Service
{
	/*****************************************************************************************************
	 *************************************** STATIC FUNCTIONS ********************************************
	 ****************************************************************************************************/
	
	private static final String DEBUG_TAG = "UpdateService";
	
	private static final String INTENT_KEY_FORCE_UPDATE = "com.teldaren.android.UpdateService.INTENT_KEY_FORCE_UPDATE";
	private static final String INTENT_KEY_RESULT_RECEIVER = "com.teldaren.android.UpdateService.INTENT_KEY_RESULT_RECEIVER";

	public static void startUpdate(Context ctx, boolean force)
	{
		// Without a receiver, the caller gets no notice of whether a thread was started.
		startUpdate(ctx, force, null);
	}
	
	public static void startUpdate(Context ctx, boolean force, ResultReceiver receiver)
	{
		Intent intent = new Intent(ctx, UpdateService.class);
		intent.putExtra(INTENT_KEY_FORCE_UPDATE, force);
		intent.putExtra(INTENT_KEY_RESULT_RECEIVER, receiver);
		WakefulBroadcastReceiver.startWakefulService(ctx, intent);
	}

	/*****************************************************************************************************
	 **************************************** SERVICE BINDER *********************************************
	 ****************************************************************************************************/
	
	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding is not supported; clients only start the service.
		return null;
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
		dataStore = DataAccess.getInstance(this);
		PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
		// The lock is acquired once per service instance and held across every start until
		// onDestroy releases it.
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, DEBUG_TAG);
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
			// Releasing here ends the CPU hold taken in onCreate.
			wakeLock.release();
			wakeLock = null;
		}
	}

	/*****************************************************************************************************
	 ************************************** UPDATE THREAD ************************************************
	 ****************************************************************************************************/
	
	private volatile UpdateThread updateThread;
	
	/*
	 * Starts a new update thread when forced or when none is running
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		//Release the wake lock held by the starting receiver
		if (intent != null) {
			// A null intent comes from a sticky restart by the system; then there is no receiver
			// lock to release, and the extras take their defaults.
			WakefulBroadcastReceiver.completeWakefulIntent(intent);
		}

		boolean forceUpdate = false;
		ResultReceiver resultReceiver = null;
		
		if (intent != null) {
			forceUpdate = intent.getBooleanExtra(INTENT_KEY_FORCE_UPDATE, false);
			resultReceiver = intent.getParcelableExtra(INTENT_KEY_RESULT_RECEIVER);
		}
		
		// A forced start replaces the reference with a new thread even while the old one is alive,
		// so two updates can run at once; otherwise a live thread blocks a new one.
		if (forceUpdate || updateThread == null || !updateThread.isAlive()) {
			updateThread = new UpdateThread(this, forceUpdate, resultReceiver);
			updateThread.start();
		}
		else {
			if (resultReceiver != null) {
				// Result code 1 with a null bundle is sent only in this branch, when a thread is
				// still running and no force was asked.
				resultReceiver.send(1, null);
			}
		}
		
		// START_STICKY asks the system to recreate the service after it is killed, restarting it
		// with a null intent.
		return START_STICKY;
	}
}
