/*
 * Posts a system notification for a service error, titled with the app name and showing the given
 * message.
 */
package com.teldaren.app.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.teldaren.android.R;

public final class ServiceErrorNotifier
{
	private Context context;
	
	private ServiceErrorNotifier(Context context)
	{
		this.context = context;
	}
	
	public static ServiceErrorNotifier create(Context context)
	{
		return new ServiceErrorNotifier(context);
	}
	
	public final void showError(String message)
	{
		String appName = this.context.getString(R.string.libf2butilities_app_name);
		String title = this.context.getString(R.string.libf2butilities_service_error, appName);
		
		// An empty Intent with flag 0 gives the notification a content intent that names no
		// target.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				this.context.getApplicationContext(), 0, new Intent(), 0);
		
		Notification notification = new Notification.Builder(this.context)
			.setSmallIcon(android.R.drawable.stat_notify_error)
			.setTicker(title)
			.setContentTitle(title)
			.setContentText(message)
			.setContentIntent(pendingIntent)
			.build();
		
		NotificationManager notificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Every call uses id 1, so a new error replaces the previous notification instead of
		// adding another.
		notificationManager.notify(1, notification);
	}
}
