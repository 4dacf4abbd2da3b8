/*
 * Runs the heartbeat service's startup work on a worker thread: update check, waiting downloads,
 * upload service, GPS and draft sync depending on stored settings, sync scheduling and download
 * cleanup, then stops the service.
 */
package com.teldaren.app.common;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

final class ServiceStartupTask extends AsyncTask
{
	private HeartbeatService service;
	
	ServiceStartupTask(HeartbeatService service)
	{
		this.service = service;
	}
	
	@Override
	protected Void doInBackground(Object... params)
	{
		HeartbeatService context = service;
		
		try
		{
			DataAccess database = DataAccess.getInstance(context);
			
			UpdateService.startUpdate(context, false);
			
			//service any pending downloads
			DownloadService.startWaitingDownloads(context);
			
			service.startService(new Intent(context, UploadService.class));
			
			//start the GPS service if GPS tracking is enabled
			Intent gps = new Intent(context, GPSService.class);
			
			Boolean enabled = database.getBooleanSetting("GpsTrackingEnabled");
			// A missing setting counts as disabled, so GPS is stopped unless the flag is stored as
			// true.
			if (enabled != null && enabled)
			{
				//start the GPS service
				service.startService(gps);
			}
			else
			{
				//stop the GPS service
				service.stopService(gps);
			}
			
			enabled = database.getBooleanSetting("EnableDraftSync");
			if (enabled != null && enabled)
			{
				SynchronizeDraftService.startGeneralSync(context);
			}
			
			SyncScheduler.initialize(context);
			
			DownloadCleaner.startCleanup(context);
		}
		catch (Exception ex)
		{
			// Any failure skips the remaining steps, but the service is still stopped below.
			Log.e("HeartbeatService", "Unhandled exception", ex);
			new ErrorReporter(context).report(ex);
		}
		
		service.stopSelf();
		
		return null;
	}
}
