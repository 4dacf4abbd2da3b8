/*
 * Builds OkHttp request builders for the service's api endpoint, each carrying the same
 * Authorization header. The constructor does all the work up front. It derives the base URI from
 * the sync_service_uri preference, or the string resource when that preference is unset, and
 * composes the header from the stored company, device and current user. It throws a
 * RuntimeException if any prerequisite is missing, so request only joins the path and attaches the
 * header.
 */
package com.teldaren.app.common;

import android.content.Context;
import android.preference.PreferenceManager;

import com.teldaren.android.R;

import okhttp3.Request;

public final class ApiRequestBuilder {

  public ApiRequestBuilder(Context context) {
    this.context = context;

    // Build the base URL
    String uri =
        PreferenceManager.getDefaultSharedPreferences(this.context).getString(
            "sync_service_uri",
            this.context.getString(R.string.libf2butilities_dataservice_defaultUri));
    if (!uri.endsWith("f2bdataservice/")) {
      throw new RuntimeException("Service URL does not end with the expected suffix");
    }
    // Replace the "f2bdataservice/" suffix with "api"
    uri = uri.substring(0, uri.length() - 15);
    serviceUri = uri + "api";

    // Build the authorization header
    try {
      DataAccess dataAccess = DataAccess.getInstance(this.context);
      Company company = dataAccess.getCompany();
      if (company == null) {
        throw new RuntimeException("The database does not contain a Company row");
      }
      Device device = dataAccess.getDevice();
      if (device == null) {
        throw new RuntimeException("The database does not contain a Device row");
      }

      User user = dataAccess.getCurrentUser();
      // A missing user leaves the second field empty; for company 7 the header reads Device
      // 7::deviceKey:apiKey.
      authHeader =
          String.format("Device %1$d:%2$s:%3$s:%4$s", Integer.valueOf(company.companyId),
              user != null ? user.userKey.toString() : "", device.deviceKey, device.apiKey);
    } catch (AppException ex) {
      // AppException is checked, so it is wrapped to keep the constructor free of a throws clause.
      throw new RuntimeException(ex);
    }
  }

  public Request.Builder request(String path) {
    // The path is joined with one slash, so a path that already starts with / yields a double
    // slash.
    return new Request.Builder().url(String.format("%1$s/%2$s", serviceUri, path)).addHeader("Authorization",
        authHeader);
  }

  private Context context;
  private String serviceUri;
  private String authHeader;
}
