/*
 * Writes a batch of user settings through DataAccess on the task's background thread and reports
 * the outcome as an ExceptionHolder instead of throwing. The first exception stops the batch, is
 * logged and is stored in the holder.
 */
package com.teldaren.app.common;

import android.content.Context;
import android.util.Log;

public final class SetUserConfigTask extends ListenableAsyncTask<UserConfigItem, Void, ExceptionHolder> {
	private Context context;
	
	public SetUserConfigTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected final ExceptionHolder doInBackground(UserConfigItem... params) {
		return applyConfigs(params);
	}
	

	private ExceptionHolder applyConfigs(UserConfigItem... params) {
		final String LCAT = "SetUserConfigTask";
		ExceptionHolder exception = new ExceptionHolder();
		
		try {
			DataAccess data = DataAccess.getInstance(context);
			// Items are written in order, so those before a failing item stay saved and those
			// after it are skipped.
			for (UserConfigItem item : params)
				data.setUserSetting(item.key, item.name, item.value);
		} catch (Exception ex) {
			Log.e(LCAT, "Unhandled exception", ex);
			exception.error = ex;
		}

		return exception;
	}
	
}
