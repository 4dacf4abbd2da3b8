package com.teldaren.app.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

/**
 * GPSService's worker: receives location fixes on its own looper, appends each one to the
 * service's csv file, and sends the collected file to the server at most every 15 minutes
 * (deleting it once sent, so the next fix starts a new file).
 */
final class GpsLocationThread extends Thread implements LocationListener {

	private static final long UPLOAD_INTERVAL = 15 * 60 * 1000L;

	private final GPSService service;
	private Looper looper;
	private boolean running = true;
	private long lastUploadTime = SystemClock.elapsedRealtime();

	GpsLocationThread(GPSService service) {
		this.service = service;
	}

	@Override
	public void run() {
		LocationManager locationManager = null;
		try {
			Device device = service.database.getDevice();
			if (device == null) {
				return;
			}
			service.deviceUuid = device.deviceKey;

			Looper.prepare();
			synchronized (this) {
				if (!running) {
					return;
				}
				looper = Looper.myLooper();
			}
			locationManager = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000L, 0f, this, looper);
			Looper.loop();
		} catch (Exception ex) {
			Log.e("GPSService", "Unhandled exception", ex);
			new ErrorReporter(service).report(ex);
		} finally {
			if (locationManager != null) {
				locationManager.removeUpdates(this);
			}
		}
	}

	synchronized void stopRunning() {
		running = false;
		if (looper != null) {
			looper.quit();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		try {
			service.logLocation(location);

			long now = SystemClock.elapsedRealtime();
			if (now - lastUploadTime >= UPLOAD_INTERVAL) {
				new SyncServiceClient(service).sendGpsFile(service.csvFile.getName(), service.deviceUuid, service.csvFile);
				service.csvFile.delete();
				lastUploadTime = now;
			}
		} catch (Exception ex) {
			Log.e("GPSService", "Could not log or send location", ex);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
