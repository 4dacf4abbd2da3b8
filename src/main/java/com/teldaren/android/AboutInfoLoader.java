/*
 * Gathers the about-screen details into one ResponseData when the task runs through
 * doInBackground: the app's version name, the company name and id, the device serial and the
 * current user's name. A missing company, device or user gives empty strings. Any exception is
 * logged and returned in rd.error instead of being thrown, so the caller must check error before
 * reading the other fields.
 */
package com.teldaren.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.teldaren.app.common.Company;
import com.teldaren.app.common.DataAccess;
import com.teldaren.app.common.Device;
import com.teldaren.app.common.ListenableAsyncTask;
import com.teldaren.app.common.User;

class AboutInfoLoader extends ListenableAsyncTask {
	private Context context;

	public AboutInfoLoader(Context context) {
		this.context = context;
	}

	private ResponseData buildAboutInfo() {
		ResponseData rd = new ResponseData();

		try {

			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);

			// The version name is carried in status; key, serial, message and name receive the
			// company name, company id, device serial and user name below.
			rd.status = pInfo.versionName;



			DataAccess dao = DataAccess.getInstance(context);

			Company settings = dao.getCompany();
			rd.key = (settings != null ? settings.name : "");
			rd.serial = (settings != null ? Integer.toString(settings.companyId) : "");

			Device ls = dao.getDevice();

			rd.message = (ls != null ? ls.serial : "");

			User u = dao.getCurrentUser();

			rd.name = (u != null ? u.userName : "");

			return rd;
		} catch (Exception e) {
			Log.e("AboutActivity", "Unhandled exception", e);
			rd.error = e;
			return rd;
		}
	}

	@Override
	protected Object doInBackground(Object[] arg) {

		return buildAboutInfo();
	}

}
